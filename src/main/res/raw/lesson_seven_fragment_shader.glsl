precision mediump float;

uniform vec3 u_LightPos;       // light position in eye space

varying vec3 v_Position;
varying vec3 v_Normal;
varying vec4 v_Color;

void main()
{
    vec3 lightVector = normalize(u_LightPos - v_Position);
    float diffuse = max(dot(normalize(v_Normal), lightVector), 0.0);
    float light = 0.45 + 0.55 * diffuse;
    gl_FragColor = vec4(v_Color.rgb * light, v_Color.a);
}
