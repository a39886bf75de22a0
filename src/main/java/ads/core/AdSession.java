package ads.core;

/**
 * One run of the ad runtime, from the creation of its AdContext.
 */
public class AdSession {
}
