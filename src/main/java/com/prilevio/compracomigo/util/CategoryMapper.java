package com.prilevio.compracomigo.util;

public class CategoryMapper {

    // Moves category 11 to position 7 and shifts the categories above 6 up by one;
    // decodeCategory reverses this
    public static int encodeCategory(int category){
        if(category == 11){
            category = 7;
        }else if(category > 6){
            category = category + 1;
        }
        return category;
    }
    /**
     * Examples: 7 becomes 11, 8 becomes 7, 11 becomes 10. Values up to 6 pass unchanged. A null
     * argument throws on unboxing.
     */
    public static int decodeCategory(Integer category){
        if(category==7){
            category = 11;
        }else if(category > 6){
            category = category - 1;
        }
        return category;
    }
}
