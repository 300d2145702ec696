package com.yzq.zxinglibrary.encode;

import com.google.zxing.oned.UPCEReader;

/**
 * description: 对于一维码部分类型目标类型需要计算checksum，此类作为工具类，计算该值
 * <p/>
 */
public class BarUtils {
    /**
     * Calculate checksum was proved when the length of digits content is 12
     *
     * @param content the id you should calculate checksum
     * @return int checksum
     */
    public static int getEANCheckSUM(String content) {
        // A 7-digit EAN-8 body is padded to 12 digits, since leading zeros add nothing to the sum.
        // Any other length except 12 returns 0 below.
        if (content.length() != 12) {
            content = "00000" + content;
        }

        if (content.length() != 12) return 0;

        int oddSUM = 0;
        int evenSUM = 0;
        // Weights alternate 3, 1, 3, … starting from the rightmost digit. Example: 000000000001
        // gives 1*3 = 3, so the check digit is 10 - 3 = 7.
        for (int i = 0; i < content.length(); i++) {
            int current = content.charAt(content.length() - i - 1) - '0';
            if (i % 2 == 0) {
                evenSUM += current;
            } else {
                oddSUM += current;
            }
        }
        int rs = 10 - (evenSUM * 3 + oddSUM) % 10;

        if (rs == 10) return 0; //当rs为10时，checksum位为0

        return rs;

    }

    /**
     * Calculate checksum was proved when the length of digits content is 11
     *
     * @param content the id you should calculate checksum
     * @return int checksum
     */
    public static int getUPCECheckSUM(String content) {
        // A 7-digit UPC-E body is expanded to its 11-digit UPC-A form, whose check digit UPC-E
        // carries. Other lengths except 11 return 0.
        if (content.length() == 7) {
            content = UPCEReader.convertUPCEtoUPCA(content);
        }

        if (content.length() != 11) return 0;

        int oddSUM = 0;
        int evenSUM = 0;
        for (int i = 0; i < content.length(); i++) {
            int current = content.charAt(content.length() - i - 1) - '0';
            if (i % 2 == 0) {
                evenSUM += current;
            } else {
                oddSUM += current;
            }
        }
        int rs = 10 - (evenSUM * 3 + oddSUM) % 10;

        if (rs == 10) return 0; //当rs为10时，checksum位为0

        return rs;

    }

}
