package Main;

/**
 * 将原始按键码映射成内部按键编号；{@link #remapArrows} 为真时先做方向键的映射。
 */
public final class KeyCodeMapper extends GameUtil {

    public static boolean remapArrows;

    /**
     * The sign is dropped, so -1 and 1 map alike. With remapArrows set, 1, 2, 5 and 6 become 1, 3,
     * 4 and 2. Codes 20, 21 and 22 always become 5, 6 and 7.
     */
    public static int mapKey(int rawKey) {
        int code = Math.abs(rawKey);
        if (remapArrows) {
            switch (code) {
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 5:
                    return 4;
                case 6:
                    return 2;
            }
        }
        switch (code) {
            case 20:
                return 5;
            case 21:
                return 6;
            case 22:
                return 7;
            default:
                return code; // 其它键码原样返回
        }
    }
}
