precision mediump float;

uniform vec3 u_LightPos;       // light position in eye space
uniform sampler2D u_Texture;   // texture unit 0

varying vec3 v_Position;
varying vec3 v_Normal;
varying vec2 v_TexCoordinate;

void main()
{
    vec3 lightVector = normalize(u_LightPos - v_Position);
    float diffuse = max(dot(normalize(v_Normal), lightVector), 0.0);
    float light = 0.6 + 0.4 * diffuse;
    vec4 texel = texture2D(u_Texture, v_TexCoordinate);
    gl_FragColor = vec4(texel.rgb * light, texel.a);
}
