package shared.app.core.countdown;

/**
 * The countdown screens' component, built from the app's AppComponent by each countdown activity
 * and service.
 */
public interface CountDownComponent {
}
