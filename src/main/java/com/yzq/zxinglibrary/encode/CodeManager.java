/*
 * Turns text into barcode output through the ZXing writers, selecting the format by the name
 * constants declared here. For 2D output, createQrCode looks up the name in QR_TYPES, builds
 * encode hints and encodes with MultiFormatWriter. It then trims the blank border through
 * deleteWhite and paints a black-and-white Bitmap. For 1D output, createBarCode picks a
 * one-dimensional writer for the looked-up format and returns its module pattern. handTextByType
 * pads or cuts EAN and UPC digits and appends a check digit from BarUtils. The lookup maps are
 * static, filled once in the static initializer and shared by every caller.
 */
package com.yzq.zxinglibrary.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.OneDimensionalCodeWriter;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The name arrays and maps form two groups. QR_* holds the 2D formats accepted by createQrCode,
 * and QC_* holds the 1D formats accepted by createBarCode. The *_TYPE_NAMES maps are the reverse
 * lookups.
 */
public class CodeManager {
    public static final int QR = 10001;
    public static final int QC = 10002;
    /**
     * Selector values for createQrCode's errorCorrection argument; the switch there maps them onto
     * ZXing's L, M, Q and H levels.
     */
    public static final int HIGH = 2;
    public static final int MEDIUM = 1;
    public static final int MINIMUM = 0;
    public static final int STRONG = 3;
    public static final String CODABAR = "CODABAR";
    public static final String CODE_39 = "CODE_39";
    public static final String CODE_93 = "CODE_93";
    public static final String CODE_128 = "CODE_128";
    public static final String EAN_8 = "EAN_8";
    public static final String EAN_13 = "EAN_13";
    public static final String ITF = "ITF";
    public static final String RSS_14 = "RSS_14";
    public static final String UPC_A = "UPC_A";
    public static final String UPC_E = "UPC_E";
    public static final String AZTEC = "AZTEC";
    public static final String DATA_MATRIX = "DATA_MATRIX";
    public static final String QR_CODE = "QR_CODE";
    public static final String PDF_417 = "PDF_417";
    public static String[] QC_NAME_TYPES = new String[]{
            CODABAR, CODE_39, CODE_93, CODE_128, EAN_8, EAN_13, ITF, RSS_14, UPC_A, UPC_E
    };
    public static String[] QR_NAME_TYPES = new String[]{
            AZTEC, DATA_MATRIX, QR_CODE, PDF_417
    };

    /**
     * Keys are the string constants above, so a lookup must use the exact upper-case name such as
     * "QR_CODE".
     */
    public static Map<String, BarcodeFormat> QR_TYPES = new HashMap<>();
    public static Map<BarcodeFormat, String> QR_TYPE_NAMES = new HashMap<>();
    public static Map<String, BarcodeFormat> QC_TYPES = new HashMap<>();
    public static Map<BarcodeFormat, String> QC_TYPE_NAMES = new HashMap<>();
    static {
        QR_TYPES.put(AZTEC, BarcodeFormat.AZTEC);
        QR_TYPES.put(DATA_MATRIX, BarcodeFormat.DATA_MATRIX);
        QR_TYPES.put(QR_CODE, BarcodeFormat.QR_CODE);
        QR_TYPES.put(PDF_417, BarcodeFormat.PDF_417);
        QR_TYPE_NAMES.put(BarcodeFormat.AZTEC, AZTEC);
        QR_TYPE_NAMES.put(BarcodeFormat.DATA_MATRIX, DATA_MATRIX);
        QR_TYPE_NAMES.put(BarcodeFormat.QR_CODE, QR_CODE);
        QR_TYPE_NAMES.put(BarcodeFormat.PDF_417, PDF_417);
        QC_TYPES.put(CODABAR, BarcodeFormat.CODABAR);
        QC_TYPES.put(CODE_39, BarcodeFormat.CODE_39);
        QC_TYPES.put(CODE_93, BarcodeFormat.CODE_93);
        QC_TYPES.put(CODE_128, BarcodeFormat.CODE_128);
        QC_TYPES.put(EAN_8, BarcodeFormat.EAN_8);
        QC_TYPES.put(EAN_13, BarcodeFormat.EAN_13);
        QC_TYPES.put(ITF, BarcodeFormat.ITF);
        QC_TYPES.put(RSS_14, BarcodeFormat.RSS_14);
        QC_TYPES.put(UPC_A, BarcodeFormat.UPC_A);
        QC_TYPES.put(UPC_E, BarcodeFormat.UPC_E);
        QC_TYPE_NAMES.put(BarcodeFormat.CODABAR, CODABAR);
        QC_TYPE_NAMES.put(BarcodeFormat.CODE_39, CODE_39);
        QC_TYPE_NAMES.put(BarcodeFormat.CODE_93, CODE_93);
        QC_TYPE_NAMES.put(BarcodeFormat.CODE_128, CODE_128);
        QC_TYPE_NAMES.put(BarcodeFormat.EAN_8, EAN_8);
        QC_TYPE_NAMES.put(BarcodeFormat.EAN_13, EAN_13);
        QC_TYPE_NAMES.put(BarcodeFormat.ITF, ITF);
        QC_TYPE_NAMES.put(BarcodeFormat.RSS_14, RSS_14);
        QC_TYPE_NAMES.put(BarcodeFormat.UPC_A, UPC_A);
        QC_TYPE_NAMES.put(BarcodeFormat.UPC_E, UPC_E);
    }

    private CodeManager() {
    }

    /**
     * The holder class is initialised by the JVM on first access, so the single instance is
     * created lazily and only once.
     */
    public static CodeManager getInstance() {
        return CodeManagerHolder.instance;
    }

    static class CodeManagerHolder {
        private static CodeManager instance = new CodeManager();
    }

    /**
     * descryp: 生成二维码
     *
     * @param content          内容
     * @param errorCorrection  容错率  {@link #HIGH,#MEDIUM,#MINIMUM,#STRONG;则分别是高、中、低、强容错率}
     * @param expectBitmapSize: 输出bitmap大小
     * @param type             {@link #AZTEC, #DATA_MATRIX, #QR_CODE,#PDF_417}
     * @return Bitmap
     */
    public Bitmap createQrCode(int expectBitmapSize, String content, int errorCorrection,
                               String type) {
        // A null or unknown name finds no entry, so the method returns null before any encoding is
        // attempted.
        BarcodeFormat barcodeFormat = QR_TYPES.get(type);
        if (barcodeFormat == null) {
            return null;
        }

        Bitmap mBitmap = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");   //字符编码
            // MARGIN 0 asks the writer for no quiet zone, but scaling can still leave padding,
            // which deleteWhite removes.
            hints.put(EncodeHintType.MARGIN,0);

            // The ErrorCorrectionLevel enum is added only for QR_CODE and DATA_MATRIX; PDF_417 and
            // AZTEC are encoded without an ERROR_CORRECTION hint.
            if(!(barcodeFormat == BarcodeFormat.PDF_417 || barcodeFormat == BarcodeFormat.AZTEC)){
                switch (errorCorrection) {
                    // HIGH maps to Q and STRONG maps to H. Unknown values fall back to L.
                    case HIGH:
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
                        break;

                    case MEDIUM:
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                        break;
                    case MINIMUM:
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                        break;
                    case STRONG:
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                        break;

                    default:
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                }
            }


            // The writer scales whole modules into the requested square, so trimming can shrink
            // the result: a 29-module QR at size 400 uses 13 px per module, which gives 377 px,
            // and the 11 px padding is cut away, leaving a 377x377 bitmap.
            BitMatrix encode = deleteWhite(multiFormatWriter.encode(content, barcodeFormat, expectBitmapSize, expectBitmapSize, hints));

            int mWidth = encode.getWidth();
            int mHeight = encode.getHeight();
            int[] pixels = new int[mWidth * mHeight];

            // Pixels are stored row-major, with i as y and j as x, matching BitMatrix.get(x, y)
            // and the stride passed to setPixels.
            for (int i = 0; i < mHeight; i++) {
                for (int j = 0; j < mWidth; j++) {
                    if (encode.get(j, i)) {
                        pixels[i * mWidth + j] = 0xff000000;
                    } else {
                        pixels[i * mWidth + j] = 0xffffffff;
                    }
                }
            }
            // Both colours are fully opaque, so the bitmap has no transparent areas.
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mBitmap.setPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);

            return mBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * descryp: 去除多余的白边
     *
     * @param matrix 二维码数据
     * @return 去除白边后的二维码数据
     */
    private BitMatrix deleteWhite(BitMatrix matrix) {
        // The rectangle is {left, top, width, height} of the set bits; for an all-white matrix
        // ZXing returns null, the index below throws, and createQrCode's catch turns that into
        // null.
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2];
        int resHeight = rec[3];

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        // Each kept bit is copied from its offset position (left + i, top + j) to (i, j), so the
        // output starts at the first dark module.
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }

    /**
     * descryp: 生成条形码
     *
     * @param content: 条形码内容
     * @param type:       条形码类型
     * @return boolean[]
     */
    public boolean[] createBarCode(String content, String type) {
        // An unknown name returns null here, just as in createQrCode.
        BarcodeFormat barcodeFormat = QC_TYPES.get(type);
        if (barcodeFormat == null) {
            return null;
        }

        OneDimensionalCodeWriter writer;
        switch (barcodeFormat) {
            case CODE_128:
                writer = new Code128Writer();
                break;
            case EAN_8:
                writer = new EAN8Writer();
                break;

            case UPC_A:
                // UPC-A is encoded as EAN-13 with a leading zero, so this case falls through
                // without a break: "036000291452" becomes "0036000291452" for EAN13Writer.
                content = "0"+content;

            case EAN_13:
                writer = new EAN13Writer();
                break;
            case UPC_E:
                writer = new UPCEWriter();
                break;

            case CODE_39:
                writer = new Code39Writer();
                break;

            case CODE_93:
                writer = new Code93Writer();
                break;

            case CODABAR:
                writer = new CodaBarWriter();
                break;
            case ITF:
                writer = new ITFWriter();
                break;
            // RSS_14 is in QC_TYPES but has no writer case, so it ends here with null.
            default:
                return null;
        }

        try {
            // The result holds one boolean per module, true for a bar, with no pixel size; the
            // caller decides how wide each module is drawn. Bad length, non-digits or a wrong
            // check digit make the writer throw, and the method then returns null.
            return writer.encode(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * descryp: 按条形码类型补齐位数并追加校验位
     *
     * @param content: 原id
     * @param type:       条形码类型
     * @return code+checksum
     */
    public static String handTextByType(String content, String type) {

        // A null type returns the content unchanged; any type other than EAN or UPC also passes
        // through unchanged.
        if (type == null) return content;

        if (type.equals(EAN_13) || type.equals(EAN_8)) {
            // Both EAN lengths share getEANCheckSUM: an 8-digit body such as "0000123" is first
            // prefixed with five zeros to 12 digits there, giving check digit 6 and the result
            // "00001236".
            int pos = type.equals(EAN_13) ? 12 : 7;
            // Longer input keeps only the first pos digits, so a supplied check digit is dropped
            // and recomputed: "4006381333931" becomes "400638133393" followed by 1.
            if (content.length() >= pos) {
                content = content.substring(0, pos);
                content += BarUtils.getEANCheckSUM(content);
            } else {
                // Short input is left-padded with zeros, so "123" for EAN_13 becomes
                // "000000000123" before the check digit is appended.
                int targetLen = pos - content.length();
                StringBuilder contentBuilder = new StringBuilder(content);
                for (int i = 0; i < targetLen; i++) {
                    contentBuilder.insert(0, "0");
                }
                contentBuilder.append(BarUtils.getEANCheckSUM(contentBuilder.toString()));
                content = contentBuilder.toString();

            }
        } else if (type.equals(UPC_E) || type.equals(UPC_A)) {
            // UPC-A keeps 11 digits before its check digit and UPC-E keeps 7. Both use
            // getUPCECheckSUM, which expands 7 UPC-E digits to their UPC-A form.
            int pos = type.equals(UPC_A) ? 11 : 7;
            // For UPC_A, "03600029145" gives a weighted sum of 14*3 + 16 = 58, so the check digit
            // is 10 - 8 = 2 and the result is "036000291452".
            if (content.length() >= pos) {
                content = content.substring(0, pos);
                content += BarUtils.getUPCECheckSUM(content);
            } else {
                // Padding goes on the left, as for EAN, so the given digits keep their
                // right-aligned positions.
                int targetLen = pos - content.length();
                StringBuilder contentBuilder = new StringBuilder(content);
                for (int i = 0; i < targetLen; i++) {
                    contentBuilder.insert(0, "0");
                }
                contentBuilder.append(BarUtils.getUPCECheckSUM(contentBuilder.toString()));
                content = contentBuilder.toString();

            }
        }
        return content;
    }
}
