precision mediump float;

varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float opacity;

// b is the base colour and s the overlay colour, straight (not premultiplied).
vec3 blend(vec3 b, vec3 s) {
    // The darker of the two colours as a whole, by the sum of their channels.
    return dot(b, vec3(1.0)) < dot(s, vec3(1.0)) ? b : s;
}

void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);
    // Both textures hold premultiplied colour; the blend formula takes straight colour.
    vec3 b = base.a > 0.0 ? base.rgb / base.a : vec3(0.0);
    vec3 s = overlay.a > 0.0 ? overlay.rgb / overlay.a : vec3(0.0);
    // Where the base is transparent the overlay shows unblended.
    vec3 blended = mix(s, clamp(blend(b, s), 0.0, 1.0), base.a);
    // The result is laid over the base with the overlay's alpha times opacity.
    float a = overlay.a * opacity;
    gl_FragColor = vec4(blended * a + base.rgb * (1.0 - a), a + base.a * (1.0 - a));
}
