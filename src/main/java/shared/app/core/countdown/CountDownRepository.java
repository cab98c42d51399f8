package shared.app.core.countdown;

/**
 * Where the countdowns are kept; one per process, handed out by the countdown component.
 */
public class CountDownRepository {
}
