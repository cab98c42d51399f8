package common.app.base.util;

/**
 * One entry of a recommendation list: a title, a description and the images beside them.
 */
public interface RecommendItem {
    String getTitle();

    String getDescription();

    String getImageLeft();

    String getImageRight();
}
