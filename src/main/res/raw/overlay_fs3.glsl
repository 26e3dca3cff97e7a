precision mediump float;

varying vec2 textureCoordinate;

uniform sampler2D texture;
uniform sampler2D overlayTexture;
uniform int enableOverlay;
uniform float intensity;

void main() {
    vec4 base = texture2D(texture, textureCoordinate);
    if (enableOverlay == 1) {
        // The overlay is faded by intensity, then laid "over" the base (premultiplied).
        vec4 overlay = texture2D(overlayTexture, textureCoordinate) * intensity;
        gl_FragColor = overlay + base * (1.0 - overlay.a);
    } else {
        gl_FragColor = base;
    }
}
