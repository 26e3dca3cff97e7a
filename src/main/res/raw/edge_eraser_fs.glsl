precision mediump float;

varying vec2 textureCoordinate;

// The current cut-out and the full original picture.
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
// Where the stroke started; the segment below does not need it.
uniform vec2 referPoint;
// The brush moved from point2 to point1, in texture coordinates.
uniform vec2 point1;
uniform vec2 point2;
// Brush radius as a fraction of the picture width.
uniform float radius;
// Picture width / height.
uniform float ratio;
// 1 erases to transparent, 0 restores the original.
uniform int eraseMode;

void main() {
    // Distances in picture-width units, so the brush is round on a non-square picture.
    vec2 scale = vec2(1.0, 1.0 / ratio);
    vec2 pa = (textureCoordinate - point2) * scale;
    vec2 ba = (point1 - point2) * scale;
    float h = clamp(dot(pa, ba) / max(dot(ba, ba), 0.000001), 0.0, 1.0);
    float dist = length(pa - ba * h);
    if (dist < radius) {
        gl_FragColor = eraseMode == 1 ? vec4(0.0) : texture2D(inputImageTexture2, textureCoordinate);
    } else {
        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
    }
}
