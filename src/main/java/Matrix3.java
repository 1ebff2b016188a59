/**
 * Builds 3x3 row-major matrices for 2D translation, rotation by an angle in radians and scaling,
 * and multiplies them. The builders fill and return shared static arrays, so a second call to the
 * same builder overwrites the matrix it returned earlier; multiply allocates a fresh result.
 */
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

    static float[] rotationMatrix(float angle) {
        rotation[0] = (float) Math.cos(angle);
        rotation[1] = (float) -Math.sin(angle);
        rotation[2] = 0.0f;

        rotation[3] = (float) Math.sin(angle);
        rotation[4] = (float) Math.cos(angle);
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

    /**
     * Entry (row, column) sums m2[row][i] times m1[i][column], so the result is m2 times m1; a
     * 3-element m1 counts as a column vector with columns = 1, giving m2 applied to that point.
     */
    static float[] multiply(float[] m1, float[] m2) {
        float product[] = new float[m1.length];
        int columns = m1.length / 3;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < columns; column++) {
                float val = 0;
                
                for (int i = 0; i < 3; ++i) {
                    val += m1[column + i * columns] * m2[i + row * 3];
                }

                product[column + row * columns] = val;
            }
        }

        return product;
    }
}
