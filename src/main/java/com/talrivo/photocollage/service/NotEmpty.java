/*
 * Marker annotation with no members; since it has no Retention annotation, it defaults to
 * class-file retention.
 */
package com.talrivo.photocollage.service;

@interface NotEmpty {
}
