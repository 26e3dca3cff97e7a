attribute vec4 position;
attribute vec4 texCoord;

varying vec2 textureCoordinate;
// For external textures filled through a Surface canvas, which keep the canvas's top row at t = 0.
varying vec2 flippedCoordinate;

void main() {
    gl_Position = position;
    textureCoordinate = texCoord.xy;
    flippedCoordinate = vec2(texCoord.x, 1.0 - texCoord.y);
}
