/*
 * Builds text print jobs from label models made of bitmap blocks, sends them to a connected
 * printer, and keeps the printer's default environment in one shared LeidenPrinterModel. A single
 * instance is reached through getInstance, which must be called first because it sets the context
 * and DeviceManager that every other method uses. To print, each label's blocks are turned and
 * moved for the print direction, then each block becomes a GRAPH line plus hex rows of one-bit
 * pixels. These are wrapped in JOB, DEF, START, QTY, END and JOBE lines and written in 8192-byte
 * chunks, with retries and progress callbacks. ParameterUtil.setParameterModel chooses whether the
 * environment is kept on the printer (value 1, sent and queried over the link) or in
 * SharedPreferences and added to each DEF line.
 */
package com.velnetec.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.draterel.leiden.controller.utils.Utils;
import com.log.module.LogManager;
import com.velnetec.interfaces.PrintfResultCallBack;
import com.velnetec.interfaces.SendBytesToReadCallBack;
import com.velnetec.manager.connect.DeviceManager;
import com.velnetec.model.APLPrinterModel;
import com.velnetec.model.APLSmallBitmapModel;
import com.velnetec.model.LeidenPrinterModel;
import com.velnetec.utils.BinaryConversionUtil;
import com.velnetec.utils.ImageUtil;
import com.velnetec.utils.ParameterUtil;
import com.velnetec.utils.SharedPreferencesUtil;
import com.velnetec.utils.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class PrintfAPLManager {
    /**
     * Set only by getInstance, on the first call whose holder context is still null; every send,
     * query and connection check goes through it.
     */
    private DeviceManager deviceManager;

    /**
     * Shared environment state: analysis() on a printer reply or a stored string overwrites its
     * fields, and the app-mode DEF line is built from its getAppCMD().
     */
    private LeidenPrinterModel leidenPrinterModel = new LeidenPrinterModel();

    /**
     * Returns the live shared model, not a copy, so callers see later analysis results and can
     * change what later jobs use.
     */
    public LeidenPrinterModel getLeidenPrinterModel() {
        return leidenPrinterModel;
    }

    /**
     * The holder class creates the instance lazily and once. Only the first call, made while the
     * context is still null, stores that caller's application context and DeviceManager; later
     * calls ignore their argument.
     */
    public static PrintfAPLManager getInstance(Context context) {
        if (PrintfAPLManagerHolder.instance.context == null) {
            PrintfAPLManagerHolder.instance.context = context.getApplicationContext();
            PrintfAPLManagerHolder.instance.deviceManager = DeviceManager.getInstance(context);
        }
        return PrintfAPLManagerHolder.instance;
    }

    static class PrintfAPLManagerHolder {
        private static PrintfAPLManager instance = new PrintfAPLManager();
    }

    private Context context;

    /**
     * Returns 2 when the given model equals the held one, 1 when printer mode is on but nothing is
     * connected, and 0 otherwise. A null argument falls back to the held model, so its settings
     * are applied again. In printer mode the return comes before the command is written, because
     * the send runs on the executor.
     */
    public int setCurrentEnviron(LeidenPrinterModel leidenPrinterModel) {
        if (leidenPrinterModel != null) {
            if (leidenPrinterModel.equals(this.leidenPrinterModel)) {
                //相同,不去设置
                return 2;
            }
        } else {
            leidenPrinterModel = this.leidenPrinterModel;
        }
        // Read before anything is sent or queried, because analysis() of the reply or stored
        // string overwrites the shared model's accuracy; this captured value is what gets written
        // back afterwards.
        final int printerAccuracy = leidenPrinterModel.getPrinterAccuracy();

        if (ParameterUtil.setParameterModel == 1) {
            //打印机设置
            if (!deviceManager.isConnect()) {
                return 1;
            }

            // The command text comes from the argument model; the held model changes only when the
            // later GETDEF reply is analysed.
            final String cmd = leidenPrinterModel.getCMD();
            ThreadExecutorManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // A result of 1 counts as success and is only logged; the query below runs
                    // whether or not the write succeeded.
                    if (deviceManager.write(cmd.getBytes()) == 1) {
                        Log.e("TAG", "数据发送成功");
                    }
                    //发送后等待2秒再查询
                    try {
                        // Gives the printer time to apply the new settings before GETDEF asks for
                        // them back.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The reply arrives later; the accuracy is put back once it has been analysed.
                    getCurrentEnviron(new GetCurrentEnvironCallBack() {//获取环境变量
                        @Override
                        public void callBack(String value) {
                            if (printerAccuracy != PrintfAPLManager.this.leidenPrinterModel.getPrinterAccuracy()) {
                                PrintfAPLManager.this.leidenPrinterModel.setPrinterAccuracy(printerAccuracy);
                            }
                        }

                        @Override
                        public void error(String msg) {
                        }
                    });
                }
            });
        } else {
            //APP设置
            SharedPreferencesUtil.setContentByKey("currentEnviron", leidenPrinterModel.getAppCMD(), context);
            // Synchronous in app mode: it reads the string just stored and runs analysis() on it
            // before the accuracy check below.
            getCurrentEnviron();
            if (printerAccuracy != this.leidenPrinterModel.getPrinterAccuracy()) {
                this.leidenPrinterModel.setPrinterAccuracy(printerAccuracy);
            }
        }

        return 0;
    }

    /**
     * Refreshes the shared model without notifying anyone.
     */
    public void getCurrentEnviron() {
        getCurrentEnviron(null);
    }

    /**
     * 获取当前的标签打印环境的默认值
     * "GETDEF\n"
     */
    public void getCurrentEnviron(final GetCurrentEnvironCallBack getCurrentEnvironCallBack) {
        // In printer mode with no connection nothing is sent, and neither callBack nor error is
        // ever called.
        if (ParameterUtil.setParameterModel == 1) {
            //打印机查询
            if (deviceManager.isConnect()) {
                // Sends GETDEF with a 2000 timeout; the reply bytes become a string that is
                // analysed into the shared model before the caller's callback gets the raw text.
                deviceManager.sendBytesToReadAsync("GETDEF\n".getBytes(), 2000, 2, new SendBytesToReadCallBack() {
                    @Override
                    public void callBytes(byte[] bytes) {
                        String str = new String(bytes);
                        leidenPrinterModel.analysis(str);
                        if (getCurrentEnvironCallBack != null) {
                            getCurrentEnvironCallBack.callBack(str);
                        }
                    }

                    @Override
                    public void callError(int errorCode) {
                        // On failure the error code is logged, shown as a toast and passed to the
                        // caller as text; the shared model is left as it was.
                        LogManager.getInstance(context).log("获取用户数据错误 回复：" + errorCode);
                        Toast.makeText(context, String.valueOf(errorCode), Toast.LENGTH_LONG).show();
                        Log.e("TAG", "error:" + errorCode);
                        if (getCurrentEnvironCallBack != null) {
                            getCurrentEnvironCallBack.error(String.valueOf(errorCode));
                        }
                    }
                });
            }
        } else {
            //APP设置
            String str = SharedPreferencesUtil.getContentByKey("currentEnviron", context);
            // On first use nothing is stored yet, so the held model's app command becomes the
            // stored default and later reads return it.
            if (str == null) {
                str = leidenPrinterModel.getAppCMD();
                SharedPreferencesUtil.setContentByKey("currentEnviron", str, context);
            }
            leidenPrinterModel.analysis(str);
            if (getCurrentEnvironCallBack != null) {
                getCurrentEnvironCallBack.callBack(str);
            }
        }
    }

    /**
     * 对标签信息进行处理，把图片按打印方向旋转好位置,方便后续获取打印指令
     * 注意，如果是 90, 270 的打印方向。需要要改标签的宽高。
     */
    private APLPrinterModel handleLabelPrinterModel(APLPrinterModel aplPrinterModel) {
        // Changes every block model and the label model itself in place and returns the same
        // object, so a model should go through this only once before its command is built.
        int directionAngle = aplPrinterModel.getPrintfDirection();
        int labelW = aplPrinterModel.getLabelW();
        int labelH = aplPrinterModel.getLabelH();
        List<APLSmallBitmapModel> aplSmallBitmapModels = aplPrinterModel.getAplSmallBitmapModels();

        for (int i = 0; i < aplSmallBitmapModels.size(); i++) {
            APLSmallBitmapModel aplSmallBitmapModel = aplSmallBitmapModels.get(i);
            int smallAngle = aplSmallBitmapModel.getRotate();
            int WD = aplSmallBitmapModel.getWD();
            int HT = aplSmallBitmapModel.getHT();
            int x = aplSmallBitmapModel.getX();
            int y = aplSmallBitmapModel.getY();
            PointF rotatePoint = aplSmallBitmapModel.getRotatePoint();
            // Without an explicit pivot the block's centre is used, with integer halves, taken
            // before padding: x=10, WD=50 gives 10 + 25 = 35.
            if (rotatePoint == null) {
                rotatePoint = new PointF();
                rotatePoint.x = (WD / 2) + x;
                rotatePoint.y = (HT / 2) + y;
            }

            // Width or height is padded up to a multiple of 8 because convertToBMW packs 8 pixels
            // per byte and drops leftover columns. When the block ends up turned a quarter, its
            // height becomes the printed width, so height is padded instead. The sum is reduced
            // mod 360 as in the swap below, so 180 + 270 pads the height too. E.g. WD=50 becomes 56.
            int angle = (smallAngle + directionAngle) % 360;
            if (angle == 90 || angle == 270) {
                //高度向上取8的倍数
                int mod = HT % 8;
                if (mod != 0) {
                    HT += (8 - mod);
                }
            } else {
                //宽度向上取8的倍数
                int mod = WD % 8;
                if (mod != 0) {
                    WD += (8 - mod);
                }
            }

            Bitmap bitmap = aplSmallBitmapModel.getBitmap();
            //进行旋转
            angle = smallAngle + directionAngle;
            bitmap = ImageUtil.handleBitmap(bitmap, WD, HT, angle);

            //计算对应的x1,y1,x2,y2...的坐标
            PointF leftTop = new PointF(x, y);
            PointF rightTop = new PointF(x + WD, y);
            PointF leftBottom = new PointF(x, y + HT);
            PointF rightBottom = new PointF(x + WD, y + HT);
            // The three direction branches map each corner into the turned label's frame and
            // rename it, so leftTop etc. again name the visual corners. For direction 90, a point
            // (x,y) goes to (labelH - y, x): with labelH=300, leftTop (10,20) becomes (280,10) and
            // is now the right-top, while leftBottom (10,60) becomes (240,10), the new left-top.
            if (directionAngle == APLPrinterModel.DirectionAngle.NINETY_ANGLE) {
                /**
                 * 说明 ： 下面的矫正方法只是处理了  leftTop，rightTop，rightBottom，leftBottom的对应关系，并没有处理
                 * rightTop，leftTop，leftBottom、rightBottom中 x、y的具体值。
                 *          如果说，这四个值，有任何一个点的坐标越界了，表示该标签本身就是竖的，在数据矫正前，就已经出现出界了，该情况是用户本身的数据问题。
                 *          所以此处没有处理该数据出界问题。
                 */
                //构造点旋转的临时数据
                //按照旋转角度 leftTop，rightTop，rightBottom，leftBottom 的对应关系 来还原，因为坐标点旋转后，他们的对应关系是固定的。最后由角度来矫正这四个点的对应关系
                rotatePoint = new PointF(labelH - rotatePoint.y, rotatePoint.x);
                PointF tmp_rightTop = new PointF(labelH - leftTop.y, leftTop.x);
                PointF tmp_rightBottom = new PointF(labelH - rightTop.y, rightTop.x);
                PointF tmp_leftTop = new PointF(labelH - leftBottom.y, leftBottom.x);
                PointF tmp_leftBottom = new PointF(labelH - rightBottom.y, rightBottom.x);
                leftTop = tmp_leftTop;
                rightTop = tmp_rightTop;
                rightBottom = tmp_rightBottom;
                leftBottom = tmp_leftBottom;
            } else if (directionAngle == APLPrinterModel.DirectionAngle.ONE_HUNDRED_EIGHTY) {
                //构造临时坐标
                rotatePoint = new PointF(labelW - rotatePoint.x, labelH - rotatePoint.y);
                PointF tmp_rightBottom = new PointF(labelW - leftTop.x, labelH - leftTop.y);
                PointF tmp_leftBottom = new PointF(labelW - rightTop.x, labelH - rightTop.y);
                PointF tmp_rightTop = new PointF(labelW - leftBottom.x, labelH - leftBottom.y);
                PointF tmp_leftTop = new PointF(labelW - rightBottom.x, labelH - rightBottom.y);
                leftTop = tmp_leftTop;
                rightTop = tmp_rightTop;
                rightBottom = tmp_rightBottom;
                leftBottom = tmp_leftBottom;
            } else if (directionAngle == APLPrinterModel.DirectionAngle.TOW_HUNDRED_SEVENTY) {
                //构造临时坐标
                rotatePoint = new PointF(rotatePoint.y, labelW - rotatePoint.x);
                PointF tmp_leftBottom = new PointF(leftTop.y, labelW - leftTop.x);
                PointF tmp_leftTop = new PointF(rightTop.y, labelW - rightTop.x);
                PointF tmp_rightBottom = new PointF(leftBottom.y, labelW - leftBottom.x);
                PointF tmp_rightTop = new PointF(rightBottom.y, labelW - rightBottom.x);
                leftTop = tmp_leftTop;
                rightTop = tmp_rightTop;
                rightBottom = tmp_rightBottom;
                leftBottom = tmp_leftBottom;
            }

            // The block's own quarter turn is applied afterwards, pivoting each corner on the
            // already-mapped rotatePoint via Utils.getRotatePointF. A half turn needs no
            // correction here because the chosen top-left below stays leftTop.
            if (smallAngle == APLSmallBitmapModel.Rotate.NINETY_ANGLE
                    || smallAngle == APLSmallBitmapModel.Rotate.TOW_HUNDRED_SEVENTY) {
                //顺时针90度或者逆时针90度。需要对四个坐标点矫正坐标。
                double sampleAngle = 0;
                if (smallAngle == APLSmallBitmapModel.Rotate.NINETY_ANGLE) {
                    sampleAngle = 90;
                } else {
                    sampleAngle = 270;
                }
                leftTop = Utils.getRotatePointF(rotatePoint, leftTop, sampleAngle);
                leftBottom = Utils.getRotatePointF(rotatePoint, leftBottom, sampleAngle);
                rightBottom = Utils.getRotatePointF(rotatePoint, rightBottom, sampleAngle);
                rightTop = Utils.getRotatePointF(rotatePoint, rightTop, sampleAngle);
            }

            //最终左上角坐标值
            PointF finalLeftTop;

            // After the block's own turn a different corner holds the smallest coordinates:
            // leftBottom for 90 and rightTop for 270; otherwise it is still leftTop.
            if (smallAngle == APLSmallBitmapModel.Rotate.NINETY_ANGLE) {
                //顺时针90度，最终左上角取旋转后的leftBottom
                finalLeftTop = leftBottom;
            } else if (smallAngle == APLSmallBitmapModel.Rotate.TOW_HUNDRED_SEVENTY) {
                finalLeftTop = rightTop;
            } else {
                finalLeftTop = leftTop;
            }

            // The swap follows the full combined angle, so direction 90 with block 270 (sum 360)
            // keeps the sizes, while direction 180 with block 90 swaps them.
            int finalAngle = angle % 360;
            if (finalAngle == 90 || finalAngle == 270) {
                //宽高互换
                int temp = WD;
                WD = HT;
                HT = temp;
            }

            aplSmallBitmapModel.setBitmap(bitmap);
            // Fractional coordinates are cut toward zero by the int cast.
            aplSmallBitmapModel.setX((int) finalLeftTop.x);
            aplSmallBitmapModel.setY((int) finalLeftTop.y);
            aplSmallBitmapModel.setWD(WD);
            aplSmallBitmapModel.setHT(HT);
        }

        //如果是竖向的打印方向，则需要反标签宽高
        if (directionAngle == APLPrinterModel.DirectionAngle.NINETY_ANGLE
                || directionAngle == APLPrinterModel.DirectionAngle.TOW_HUNDRED_SEVENTY) {
            aplPrinterModel.setLabelW(labelH);
            aplPrinterModel.setLabelH(labelW);
        }

        return aplPrinterModel;
    }

    /**
     * 获取打印机的环境变量设置指令
     * DEF PW=标签宽,PH=标签高\n
     */
    public String getPrinterEnvironmentSetCMD(APLPrinterModel aplPrinterModel) {
        // Reads the size after handleLabelPrinterModel has swapped it for directions 90 and 270.
        int labelH = aplPrinterModel.getLabelH();
        int labelW = aplPrinterModel.getLabelW();

        StringBuilder cmd = new StringBuilder();
        cmd.append("DEF ");
        cmd.append("PW=").append(labelW).append(",");
        cmd.append("PH=").append(labelH);
        // Printer mode: only the size, e.g. labelW=400, labelH=300 gives "DEF PW=400,PH=300\n".
        // App mode adds the stored environment after a comma on the same line.
        if (ParameterUtil.setParameterModel == 1) {
            cmd.append("\n");
        } else {
            cmd.append(",").append(leidenPrinterModel.getAppCMD()).append("\n");
        }
        return cmd.toString();
    }

    /**
     * Runs the whole batch on the executor and posts one result: success only when every chunk
     * went out. There is no connection check up front, so a missing link reports CMD_ERROR here
     * rather than the BLUETOOTH code that printfAPLLabel uses.
     */
    public void printfAPLLabels(final List<APLPrinterModel> aplPrinterModels, final PrintfResultCallBack printfResultCallBack) {
        final ThreadExecutorManager threadExecutorManager = ThreadExecutorManager.getInstance();
        threadExecutorManager.execute(new Runnable() {
            @Override
            public void run() {
                int resultCode = printfLabel(aplPrinterModels, printfResultCallBack);
                if (resultCode != 1) {
                    //失败
                    if (printfResultCallBack != null) {
                        threadExecutorManager.post(new Runnable() {
                            @Override
                            public void run() {
                                printfResultCallBack.callBack(PrintfResultCallBack.PRINTF_RESULT_CMD_ERROR);
                            }
                        });
                    }
                } else if (printfResultCallBack != null) {
                    //成功
                    threadExecutorManager.post(new Runnable() {
                        @Override
                        public void run() {
                            printfResultCallBack.callBack(PrintfResultCallBack.PRINTF_RESULT_SUCCESS);
                        }
                    });
                }
            }
        });
    }

    /**
     * Single-label version; it checks the connection first and reports PRINTF_RESULT_BLUETOOTH
     * without building the job when nothing is connected.
     */
    public void printfAPLLabel(final APLPrinterModel aplPrinterModel, final PrintfResultCallBack printfResultCallBack) {
        final ThreadExecutorManager threadExecutorManager = ThreadExecutorManager.getInstance();
        threadExecutorManager.execute(new Runnable() {
            @Override
            public void run() {
                if (!deviceManager.isConnect()) {
                    //表示未连接打印机
                    if (printfResultCallBack != null) {
                        threadExecutorManager.post(new Runnable() {
                            @Override
                            public void run() {
                                printfResultCallBack.callBack(PrintfResultCallBack.PRINTF_RESULT_BLUETOOTH);
                            }
                        });
                    }
                    return;
                }
                // Progress callbacks are called from this worker thread while chunks are written;
                // only the final result is sent through post.
                int resultCode = printfLabel(aplPrinterModel, printfResultCallBack);
                if (resultCode == 1) {
                    if (printfResultCallBack != null) {
                        //成功
                        threadExecutorManager.post(new Runnable() {
                            @Override
                            public void run() {
                                printfResultCallBack.callBack(PrintfResultCallBack.PRINTF_RESULT_SUCCESS);
                            }
                        });
                    }
                } else {
                    //失败
                    if (printfResultCallBack != null) {
                        threadExecutorManager.post(new Runnable() {
                            @Override
                            public void run() {
                                printfResultCallBack.callBack(PrintfResultCallBack.PRINTF_RESULT_CMD_ERROR);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * @param aplPrinterModels 需要打印的模型类
     * @param printfResultCallBack
     */
    private int printfLabel(List<APLPrinterModel> aplPrinterModels, PrintfResultCallBack printfResultCallBack) {
        // Overload for a list; the single-model overload further down builds a one-label job.
        return realPrintfLabel(aplPrinterModels, printfResultCallBack);
    }

    /**
     * 拼接多张标签的打印指令并分包发送
     */
    private int realPrintfLabel(List<APLPrinterModel> aplPrinterModels, PrintfResultCallBack printfResultCallBack) {

        // The first label is processed up front because its possibly swapped size is the only one
        // put in the DEF line, which applies to every label in the job. An empty list makes get(0)
        // throw.
        APLPrinterModel firstPrinterModel = handleLabelPrinterModel(aplPrinterModels.get(0));
        StringBuilder sb = new StringBuilder();
        sb.append("JOB\n");
        sb.append(getPrinterEnvironmentSetCMD(firstPrinterModel));//添加环境变量设置cmd

        // Connection type 2 adds an SCOM line after the environment, before any label.
        if (DeviceManager.getInstance(context).getConnectType() == 2) {
            sb.append("SCOM F=1").append("\n");
        }

        for (int i = 0; i < aplPrinterModels.size(); i++) {
            sb.append("START").append("\n");
            APLPrinterModel aplPrinterModel = aplPrinterModels.get(i);
            List<APLSmallBitmapModel> aplSmallBitmapModels;

            //第一张已经处理过
            if (i == 0) {
                // Index 0 was already processed above; running handleLabelPrinterModel again would
                // turn and move its blocks a second time.
                aplSmallBitmapModels = aplPrinterModel.getAplSmallBitmapModels();
            } else {
                aplSmallBitmapModels = handleLabelPrinterModel(aplPrinterModel).getAplSmallBitmapModels();
            }

            for (int j = 0; j < aplSmallBitmapModels.size(); j++) {
                APLSmallBitmapModel aplSmallBitmapModel = aplSmallBitmapModels.get(j);
                sb.append(getBitmapCMD(aplSmallBitmapModel));

            }
            // Each label is its own START block with its own copy count from getNumber().
            sb.append("QTY P=").append(aplPrinterModel.getNumber()).append("\n");
            sb.append("END").append("\n");
        }

        sb.append("JOBE").append("\n");
        //调试模式下保存发送的数据
        if (ParameterUtil.isDebug) {
            // Debug builds write the whole job text here, replacing any earlier file.
            String path = Environment.getExternalStoragePublicDirectory("") + "/labelapp/printfData/1.txt";
            saveDataToFile(sb.toString(), path);
        }


        //得到的字节数组
        byte[] bytes = sb.toString().getBytes();
        //发送
        if (!deviceManager.isConnect()) {
            //表示未连接
            return -1;
        }
        LogManager.getInstance(context).log("USB 开始打印 总数据长度：" + bytes.length);

        // Data goes out in 8192-byte chunks. The buffer is reused for full chunks and replaced by
        // a smaller one for the tail. E.g. 20000 bytes go as 8192, 8192 and 3616, and index ends
        // at 20000, which is what the last progress call reports against a total of 20000.
        byte[] sendBytes = new byte[8192];
        int index = 0;
        while (index < bytes.length) {
            if (!deviceManager.isConnect()) {
                return -1;
            }
            if (bytes.length - index >= 8192) {
                //bytes 从index位置开始，拿8192个发送
                System.arraycopy(bytes, index, sendBytes, 0, 8192);
            } else {
                //如果剩下的字节数小于8192，则直接重新定义大小
                sendBytes = new byte[bytes.length - index];
                System.arraycopy(bytes, index, sendBytes, 0, bytes.length - index);
            }
            index += sendBytes.length;
            // After a failed first write the same chunk is retried up to 20 more times, with 100
            // ms between failures; if all fail the job ends with -1 and the remaining data is not
            // sent. The index has already moved past the chunk, so progress is reported only after
            // the chunk is actually written.
            if (deviceManager.write(sendBytes) != 1) {
                int failNum = 0;
                while (true) {
                    if (failNum >= 20) {
                        //重发20次仍失败
                        LogManager.getInstance(context).log("发送数据失败 数据长度：" + sendBytes.length);
                        return -1;
                    }
                    if (deviceManager.write(sendBytes) == 1) {
                        //重发发送成功
                        if (printfResultCallBack != null) {
                            printfResultCallBack.progress(bytes.length, index);
                        }
                        break;
                    } else {
                        failNum++;
                        //通讯失败
                        Util.threadSleep(100);
                    }
                }
            } else {
                //发送成功
                LogManager.getInstance(context).log("发送数据成功 数据长度：" + sendBytes.length);
                if (printfResultCallBack != null) {
                    printfResultCallBack.progress(bytes.length, index);
                }
            }
        }
        LogManager.getInstance(context).log("结束打印 总数据长度：" + bytes.length);
        return 1;
    }

    /**
     * Deletes and recreates the file so only this job's text remains, creating parent folders as
     * needed. IOExceptions are printed and swallowed, so a failed save never stops printing.
     */
    private void saveDataToFile(String data, String filePath) {
        BufferedWriter bw = null;
        try {
            // 根据绝对路径初始化文件
            File localFile = new File(filePath);
            // 输出的文件夹不存在则需要新建，否则不能生成文件
            if (!localFile.getParentFile().exists()) {
                localFile.getParentFile().mkdirs();
            }
            localFile.delete();
            localFile.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath)));
            bw.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally { // 关闭流
            if (bw != null) {
                try {
                    bw.close();
                    bw = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 拼接单张标签的打印指令并分包发送
     */
    private int printfLabel(APLPrinterModel aplPrinterModel, PrintfResultCallBack printfResultCallBack) {
        // Same job layout as the list version but with one START block; this model is processed
        // exactly once here.
        APLPrinterModel printerModel = handleLabelPrinterModel(aplPrinterModel);
        StringBuilder sb = new StringBuilder();
        sb.append("JOB\n");
        sb.append(getPrinterEnvironmentSetCMD(printerModel));//添加环境变量设置cmd

        if (DeviceManager.getInstance(context).getConnectType() == 2) {
            sb.append("SCOM F=1").append("\n");
        }

        sb.append("START").append("\n");
        List<APLSmallBitmapModel> aplSmallBitmapModels = printerModel.getAplSmallBitmapModels();
        for (int j = 0; j < aplSmallBitmapModels.size(); j++) {
            sb.append(getBitmapCMD(aplSmallBitmapModels.get(j)));
        }
        sb.append("QTY P=").append(printerModel.getNumber()).append("\n");
        sb.append("END").append("\n");
        sb.append("JOBE").append("\n");

        //得到的字节数组
        byte[] bytes = sb.toString().getBytes();
        //发送
        if (!deviceManager.isConnect()) {
            //表示未连接
            return -1;
        }
        LogManager.getInstance(context).log("开始打印 总数据长度：" + bytes.length);

        // Same chunking, 20-retry rule and progress numbers as the list version: 9000 bytes go as
        // 8192 then 808, with progress (9000, 8192) then (9000, 9000).
        byte[] sendBytes = new byte[8192];
        int index = 0;
        while (index < bytes.length) {
            if (!deviceManager.isConnect()) {
                return -1;
            }
            if (bytes.length - index >= 8192) {
                //bytes 从index位置开始，拿8192个发送
                System.arraycopy(bytes, index, sendBytes, 0, 8192);
            } else {
                //如果剩下的字节数小于8192，则直接重新定义大小
                sendBytes = new byte[bytes.length - index];
                System.arraycopy(bytes, index, sendBytes, 0, bytes.length - index);
            }
            index += sendBytes.length;
            if (deviceManager.write(sendBytes) != 1) {
                int failNum = 0;
                while (true) {
                    if (failNum >= 20) {
                        //重发20次仍失败
                        LogManager.getInstance(context).log("发送数据失败 数据长度：" + sendBytes.length);
                        return -1;
                    }
                    if (deviceManager.write(sendBytes) == 1) {
                        //重发发送成功
                        if (printfResultCallBack != null) {
                            printfResultCallBack.progress(bytes.length, index);
                        }
                        break;
                    } else {
                        failNum++;
                        //通讯失败
                        Util.threadSleep(100);
                    }
                }
            } else {
                //发送成功
                LogManager.getInstance(context).log("发送数据成功 数据长度：" + sendBytes.length);
                if (printfResultCallBack != null) {
                    printfResultCallBack.progress(bytes.length, index);
                }
            }
        }
        LogManager.getInstance(context).log("结束打印 总数据长度：" + bytes.length);
        return 1;
    }

    /**
     * Emits one GRAPH line followed by one line of hex pixel data for a block whose position, size
     * and bitmap were already set by handleLabelPrinterModel.
     */
    public String getBitmapCMD(APLSmallBitmapModel aplSmallBitmapModel) {
        StringBuilder sb = new StringBuilder();
        Bitmap bitmap = aplSmallBitmapModel.getBitmap();
        if (ParameterUtil.isDebug) {
            //保存图片到SD卡
            String path = ImageUtil.saveBitmap(bitmap, "printfBitmap.png", ParameterUtil.getSDKRoot());
            Log.e("TAG", "我是保存图片的保存路径：" + path);
        }
        //按照宽高 伸缩bitmap  //因为在外面已经进行了旋转处理，并且修改了位图的宽高。所以此处直接传0
        Bitmap scaleBitmap = ImageUtil.handleBitmap(bitmap, aplSmallBitmapModel.getWD(), aplSmallBitmapModel.getHT(), 0);

        int x = aplSmallBitmapModel.getX();
        int y = aplSmallBitmapModel.getY();
        // WD and HT in the command come from the scaled bitmap's actual size, so they match the
        // number of hex bytes convertToBMW writes.
        sb.append("GRAPH X=").append(x).append(",Y=")
                .append(y).append(",")
                .append("WD=").append(scaleBitmap.getWidth()).append(",")
                .append("HT=").append(scaleBitmap.getHeight()).append(",")
                .append("MD=1").append("\n");
        sb.append(convertToBMW(scaleBitmap, 128)).append("\n");
        return sb.toString();
    }

    //二值化算法
    public String convertToBMW(Bitmap bitmap, int threshold) {
        StringBuilder stringBuilder = new StringBuilder();
        int gray;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] bits = new int[8];
        int byteValue;
        if (threshold <= 0 || threshold >= 255) {
            threshold = 128;
        }
        for (int y = 0; y < height; y++) {
            // width / 8 rounds down, so columns past the last full byte are skipped: a width of 60
            // gives 7 bytes per row and drops 4 columns.
            for (int x = 0; x < width / 8; x++) {
                for (int k = 0; k < 8; k++) {
                    int pixel = bitmap.getPixel(x * 8 + k, y);
                    // Luminance uses weights 0.299, 0.587 and 0.114 on red, green and blue, and
                    // alpha is ignored. Pure red gives about 76, which is at or below 128, so it
                    // prints as 1.
                    gray = (int) (0.299 * ((pixel & 0x00FF0000) >> 16) + 0.587 * ((pixel & 0x0000FF00) >> 8) + 0.114 * (pixel & 0x000000FF));
                    if (gray <= threshold) {
                        bits[k] = 1;
                    } else {
                        bits[k] = 0;
                    }
                }
                // Example: bits 1,0,0,0,0,0,0,1 give 128 + 1 = 129, which is then passed as the
                // signed byte -127.
                byteValue = bits[0] * 128 + bits[1] * 64 + bits[2] * 32 + bits[3] * 16 +
                        bits[4] * 8 + bits[5] * 4 + bits[6] * 2 + bits[7] * 1;
                stringBuilder.append(BinaryConversionUtil.byteToHexFun((byte) byteValue));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * callBack receives the raw GETDEF reply or the stored app string after analysis; error
     * receives the device error code as text and is used in printer mode only.
     */
    public interface GetCurrentEnvironCallBack {
        void callBack(String value);

        void error(String msg);
    }
}
