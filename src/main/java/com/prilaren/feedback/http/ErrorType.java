package com.prilaren.feedback.http;

/**
 * Why a request failed: it could not be sent, the server answered with a non-2xx code, or the
 * body could not be read.
 */
public enum ErrorType {
    RequestError,
    ResponseError,
    ResponseParseError
}
