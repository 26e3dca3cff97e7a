package com.prilaren.feedback;

/**
 * Which build the feedback module serves; AdLibConfig hands it to FeedbackManager.
 */
public enum VersionType {
    VERSION_GP
}
