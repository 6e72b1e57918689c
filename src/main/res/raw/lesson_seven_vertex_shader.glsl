// Lit objects: passes eye-space position and normal on for per-fragment lighting.
uniform mat4 u_MVPMatrix;      // projection * view * model
uniform mat4 u_MVMatrix;       // view * model

attribute vec4 a_Position;
attribute vec3 a_Normal;
attribute vec4 a_Color;

varying vec3 v_Position;
varying vec3 v_Normal;
varying vec4 v_Color;

void main()
{
    v_Position = vec3(u_MVMatrix * a_Position);
    v_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));
    v_Color = a_Color;
    gl_PointSize = 5.0;
    gl_Position = u_MVPMatrix * a_Position;
}
