// Walls: per-vertex colour lit by one point light (diffuse plus ambient), in eye space.
uniform mat4 u_MVPMatrix;      // projection * view * model
uniform mat4 u_MVMatrix;       // view * model
uniform vec3 u_LightPos;       // light position in eye space

attribute vec4 a_Position;
attribute vec3 a_Normal;
attribute vec4 a_Color;

varying vec4 v_Color;

void main()
{
    vec3 modelViewVertex = vec3(u_MVMatrix * a_Position);
    vec3 modelViewNormal = normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0)));
    vec3 lightVector = normalize(u_LightPos - modelViewVertex);
    float diffuse = max(dot(modelViewNormal, lightVector), 0.0);
    // Ambient part keeps faces turned away from the light visible.
    float light = 0.45 + 0.55 * diffuse;
    v_Color = vec4(a_Color.rgb * light, a_Color.a);
    gl_Position = u_MVPMatrix * a_Position;
}
