/*
 * Reports a print job's result code, with constants for those codes, and its progress as current
 * out of max.
 */
package com.velnetec.interfaces;

public interface PrintfResultCallBack {

    int PRINTF_RESULT_SUCCESS = 1;

    int PRINTF_RESULT_CMD_ERROR = 2;

    int PRINTF_RESULT_BLUETOOTH = 3;

    int PRINTF_RESULT_PARAMETER_ERROR = 4;


    void callBack(int code);

    void progress(int max, int current);

}
