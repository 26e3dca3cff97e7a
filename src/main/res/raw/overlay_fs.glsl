#extension GL_OES_EGL_image_external : require
precision mediump float;

varying vec2 textureCoordinate;
varying vec2 flippedCoordinate;

uniform samplerExternalOES texture;
uniform sampler2D overlayTexture;

void main() {
    vec4 base = texture2D(texture, flippedCoordinate);
    vec4 overlay = texture2D(overlayTexture, textureCoordinate);
    // Premultiplied "over".
    gl_FragColor = overlay + base * (1.0 - overlay.a);
}
