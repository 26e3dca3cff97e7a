precision mediump float;

varying vec2 textureCoordinate;

uniform sampler2D texture;
uniform sampler2D overlayTexture;

void main() {
    vec4 base = texture2D(texture, textureCoordinate);
    vec4 overlay = texture2D(overlayTexture, textureCoordinate);
    // Premultiplied "over".
    gl_FragColor = overlay + base * (1.0 - overlay.a);
}
