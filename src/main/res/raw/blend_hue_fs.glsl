precision mediump float;

varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float opacity;

float lum(vec3 c) {
    return dot(c, vec3(0.3, 0.59, 0.11));
}

vec3 clipColor(vec3 c) {
    float l = lum(c);
    float n = min(min(c.r, c.g), c.b);
    float x = max(max(c.r, c.g), c.b);
    if (n < 0.0) {
        c = l + (c - l) * l / (l - n);
    }
    if (x > 1.0) {
        c = l + (c - l) * (1.0 - l) / (x - l);
    }
    return c;
}

vec3 setLum(vec3 c, float l) {
    return clipColor(c + (l - lum(c)));
}

float sat(vec3 c) {
    return max(max(c.r, c.g), c.b) - min(min(c.r, c.g), c.b);
}

vec3 setSat(vec3 c, float s) {
    float mx = max(max(c.r, c.g), c.b);
    float mn = min(min(c.r, c.g), c.b);
    if (mx > mn) {
        return (c - mn) * s / (mx - mn);
    }
    return vec3(0.0);
}

// b is the base colour and s the overlay colour, straight (not premultiplied).
vec3 blend(vec3 b, vec3 s) {
    return setLum(setSat(s, sat(b)), lum(b));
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
