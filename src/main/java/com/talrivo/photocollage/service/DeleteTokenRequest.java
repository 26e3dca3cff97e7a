/*
 * Plain data holder with one public token string and no behaviour.
 */
package com.talrivo.photocollage.service;

public class DeleteTokenRequest {
    public String token;

}
