#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 outTexCoord;

uniform sampler2D texture;
// 512x512 table: 8x8 tiles of 64x64. Blue picks the tile, red the column and green the row in it.
uniform sampler2D lutTexture;
uniform float intensity;

void main() {
    vec4 color = texture2D(texture, outTexCoord);
    float blue = color.b * 63.0;

    vec2 tile1;
    tile1.y = floor(floor(blue) / 8.0);
    tile1.x = floor(blue) - tile1.y * 8.0;
    vec2 tile2;
    tile2.y = floor(ceil(blue) / 8.0);
    tile2.x = ceil(blue) - tile2.y * 8.0;

    // Half a texel in from each tile edge, so the lookup never bleeds into the next tile.
    vec2 pos1;
    pos1.x = tile1.x * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.r;
    pos1.y = tile1.y * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.g;
    vec2 pos2;
    pos2.x = tile2.x * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.r;
    pos2.y = tile2.y * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.g;

    vec4 newColor = mix(texture2D(lutTexture, pos1), texture2D(lutTexture, pos2), fract(blue));
    gl_FragColor = mix(color, vec4(newColor.rgb, color.a), intensity);
}
