/*
 * Holds one recommendation response: Gson fills each field from the JSON key named in its
 * @SerializedName, giving three lists of AppRecommend plus the thirdPartyClick string.
 */
package com.lansaza.timekeeper.app;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Keep
public class AppRecommendResult {
    @SerializedName("thirdPartyApps")
    private List<AppRecommend> thirdPartyApps;
    @SerializedName("thirdPartyClick")
    private String thirdPartyClick;
    @SerializedName("authorRecApps")
    private List<AppRecommend> authorRecApps;
    @SerializedName("guessLikeApps")
    private List<AppRecommend> guessLikeApps;
}
