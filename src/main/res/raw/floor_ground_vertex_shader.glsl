// Ground: repeating texture lit by one point light, computed per fragment in eye space.
uniform mat4 u_MVPMatrix;      // projection * view * model
uniform mat4 u_MVMatrix;       // view * model

attribute vec4 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate; // may exceed 1; the texture repeats

varying vec3 v_Position;
varying vec3 v_Normal;
varying vec2 v_TexCoordinate;

void main()
{
    v_Position = vec3(u_MVMatrix * a_Position);
    v_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * a_Position;
}
