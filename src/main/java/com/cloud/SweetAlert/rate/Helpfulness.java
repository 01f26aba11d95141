/*
 * Maps each helpfulness answer to an integer code from 1 to 5 and back, so the answer can be
 * stored as an int.
 */
package com.cloud.SweetAlert.rate;

/**
 * Level of utility for the app defined by the user.
 */
public enum Helpfulness {
    EXTREMELY_HELPFUL(1),
    VERY_HELPFUL(2),
    SOMEWHAT_HELPFUL(3),
    NOT_VERY_HELPFUL(4),
    NOT_AT_ALL_HELPFUL(5);




    private final int levelCode;

    Helpfulness(int levelCode) {
        this.levelCode = levelCode;
    }

    public int value() {
        return levelCode;
    }

    public static Helpfulness getType(int id) {
        switch (id) {
            case 1:
                return EXTREMELY_HELPFUL;
            case 2:
                return VERY_HELPFUL;
            case 3:
                return SOMEWHAT_HELPFUL;
            case 4:
                return NOT_VERY_HELPFUL;
            case 5:
                return NOT_AT_ALL_HELPFUL;
            default:
                // Any code outside 1 to 5, such as the 0 default used when no answer is stored,
                // yields null.
                return null;
        }
    }


}
