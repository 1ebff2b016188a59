public final class Matrix3 {
    private Matrix3() {}

    private static float[] translation = new float[9];
    private static float[] rotation = new float[9];
    private static float[] scale = new float[9];

    static float[] translationMatrix(float x, float y) {
        translation[0] = 1.0f;
        translation[1] = 0.0f;
        translation[2] = x;

        translation[3] = 0.0f;
        translation[4] = 1.0f;
        translation[5] = y;

        translation[6] = 0.0f;
        translation[7] = 0.0f;
        translation[8] = 1.0f;

        return translation;
    }

    static float[] rotationMatrix(float a) {
        rotation[0] = (float) Math.cos(a);
        rotation[1] = (float) -Math.sin(a);
        rotation[2] = 0.0f;

        rotation[3] = (float) Math.sin(a);
        rotation[4] = (float) Math.cos(a);
        rotation[5] = 0.0f;

        rotation[6] = 0.0f;
        rotation[7] = 0.0f;
        rotation[8] = 1.0f;

        return rotation;
    }

    static float[] scaleMatrix(float scaleX, float scaleY) {
        scale[0] = scaleX;
        scale[1] = 0.0f;
        scale[2] = 0.0f;

        scale[3] = 0.0f;
        scale[4] = scaleY;
        scale[5] = 0.0f;

        scale[6] = 0.0f;
        scale[7] = 0.0f;
        scale[8] = 1.0f;

        return scale;
    }

    static float[] multiply(float[] m1, float[] m2) {
        float m3[] = new float[m1.length];
        int vlen = m1.length / 3;

        for (int vecofs = 0; vecofs < 3; vecofs++) {
            for (int x = 0; x < vlen; x++) {
                float val = 0;
                
                for (int i = 0; i < 3; ++i) {
                    val += m1[x + i * vlen] * m2[i + vecofs * 3];
                }

                m3[x + vecofs * vlen] = val;
            }
        }

        return m3;
    }
}
