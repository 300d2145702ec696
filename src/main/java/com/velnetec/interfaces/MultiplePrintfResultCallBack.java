/*
 * Reports a batch print job per item, per group and at completion; the three constants give result
 * codes.
 */
package com.velnetec.interfaces;

public interface MultiplePrintfResultCallBack {

    int MULTIPLE_PRINTF_SUCCESS = 1;

    int MULTIPLE_PRINTF_ERROR = 2;

    int MULTIPLE_PRINTF_INTERRUPT = 3;

    void printfIndexResult(int index,int type,  int code);

    void printfGroupCompleteResult(int groupIndex,int codes);

    void printfCompleteResult(int code);


}
