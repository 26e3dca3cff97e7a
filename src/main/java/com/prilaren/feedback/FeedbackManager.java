package com.prilaren.feedback;

/**
 * Holds the settings of the feedback module. AdLib.init passes them in once at start-up; the
 * message classes read versionType to choose the reply text.
 */
public class FeedbackManager {

    public static VersionType versionType = VersionType.VERSION_GP;

    private static FeedbackManager instance;

    /**
     * The app's gzy name, as handed to init.
     */
    public String appGzyName;

    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        if (instance == null) {
            synchronized (FeedbackManager.class) {
                if (instance == null) {
                    instance = new FeedbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null type keeps the current one.
     */
    public void init(String appGzyName, VersionType type) {
        this.appGzyName = appGzyName;
        if (type != null) {
            versionType = type;
        }
    }
}
