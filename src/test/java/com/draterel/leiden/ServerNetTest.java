/*
 * Tests NetManager, LogoManager and NetTempManager against the server from ServerTestBase. The
 * calls list records, in order, what the callbacks report, and the tests wait on its size. For a
 * failure, complete comes before onFailure. languageId in SPUtils chooses Chinese (0) or English
 * (1). The second language is served from the first answer, so logos and templates reach the
 * server once per test. Asking twice at once must neither double the lists nor lose a caller.
 */
package com.draterel.leiden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.blankj.utilcode.util.SPUtils;
import com.draterel.leiden.manager.LogoManager;
import com.draterel.leiden.manager.NetManager;
import com.draterel.leiden.manager.NetTempManager;
import com.draterel.leiden.model.LogoModel;
import com.draterel.leiden.model.SystemTempContentModel;
import com.draterel.leiden.model.SystemTempModel;
import com.draterel.leiden.utils.Cons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** What the server jobs rest on: NetManager's failures, and the logo and template lists in both languages. */
@RunWith(RobolectricTestRunner.class)
public class ServerNetTest extends ServerTestBase {
    /**
     * One list per test instance, filled by recorder and logoCallBack and read by waitUntil.
     */
    private final List<String> calls = new ArrayList<>();

    private NetManager.RequestInterface recorder() {
        return new NetManager.RequestInterface() {
            @Override
            public void callBack(String data) {
                calls.add("callBack " + data);
            }

            @Override
            public void onFailure() {
                calls.add("onFailure");
            }

            @Override
            public void complete() {
                calls.add("complete");
            }
        };
    }

    /**
     * Binds port 0 to get a free port, then closes the socket on leaving, so the address returned
     * has nothing listening on it.
     */
    private static String nobodyListening() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void noServerIsFailureAfterComplete() throws Exception {
        Cons.base_url = nobodyListening();
        NetManager.getInstance().net("/fontType/queryAll", null, recorder());
        waitUntil(() -> calls.size() == 2);
        // Even with no connection, complete comes first and onFailure second.
        assertEquals(Arrays.asList("complete", "onFailure"), calls);
    }

    @Test
    public void emptyReplyIsFailure() throws Exception {
        File record = new File(data, "version.properties");
        // Blanks the isOk value in the server's version.properties, so the answer to getIsOk is
        // empty.
        Files.writeString(record.toPath(), Files.readString(record.toPath()).replace("isOk=0", "isOk="));
        NetManager.getInstance().net("/app/version/getIsOk", null, recorder());
        waitUntil(() -> calls.size() == 2);
        assertEquals(Arrays.asList("complete", "onFailure"), calls);
    }

    @Test
    public void downloadWithoutServerOrFileFails() throws Exception {
        File file = new File(folder.getRoot(), "label.json");
        NetManager.OnDownloadListener listener = new NetManager.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                calls.add("success");
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                calls.add("failed");
            }
        };
        NetManager.getInstance().download(nobodyListening() + "/sys/common/download/x", file.getPath(), listener);
        waitUntil(() -> calls.size() == 1);
        // The server answers 404 for a file it does not have.
        NetManager.getInstance().download(Cons.base_url + "/sys/common/download/x", file.getPath(), listener);
        waitUntil(() -> calls.size() == 2);
        // Both downloads fail, the unreachable address and the 404, and neither leaves a file
        // behind.
        assertEquals(Arrays.asList("failed", "failed"), calls);
        assertFalse(file.exists());
    }

    @Test
    public void logosInBothLanguages() throws Exception {
        // A logo with an English category only is left out of the Chinese list.
        File arrows = new File(data, "logos/|Arrows");
        arrows.mkdir();
        Files.copy(new File(data, "logos/标记|Marks/绿色三角|Green triangle.png").toPath(), new File(arrows, "|Up.png").toPath());
        // Chinese is asked first, so the English call's complete makes calls hold 2, which logos
        // waits for.
        List<String> chinese = logos(0);
        List<String> english = logos(1);
        assertEquals(Arrays.asList("形状: 红色圆形 /sys/common/static/logos/形状|Shapes/红色圆形|Red circle.png, 蓝色方块 /sys/common/static/logos/形状|Shapes/蓝色方块|Blue square.png",
                "标记: 橙色菱形 /sys/common/static/logos/标记|Marks/橙色菱形|Orange diamond.png, 绿色三角 /sys/common/static/logos/标记|Marks/绿色三角|Green triangle.png"), chinese);
        assertEquals(Arrays.asList("Arrows: Up /sys/common/static/logos/|Arrows/|Up.png",
                "Shapes: Red circle /sys/common/static/logos/形状|Shapes/红色圆形|Red circle.png, Blue square /sys/common/static/logos/形状|Shapes/蓝色方块|Blue square.png",
                "Marks: Orange diamond /sys/common/static/logos/标记|Marks/橙色菱形|Orange diamond.png, Green triangle /sys/common/static/logos/标记|Marks/绿色三角|Green triangle.png"), english);
        // The second language comes from the first answer.
        assertEquals(1, log().split("POST /leidenLogo/queryAll").length - 1);
    }

    @Test
    public void logosAskedTwiceAtOnceReachBothCallersOnce() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        LogoManager.getInstances().getLogoData(logoCallBack(first));
        LogoManager.getInstances().getLogoData(logoCallBack(second));
        // Waits for both completes; first then holds the two served categories.
        waitUntil(() -> calls.size() == 2);
        assertEquals(2, first.size());
        // A second answer that added to the lists would show every logo twice.
        assertEquals(first, second);
    }

    private List<String> logos(int language) {
        SPUtils.getInstance().put("languageId", language);
        List<String> result = new ArrayList<>();
        LogoManager.getInstances().getLogoData(logoCallBack(result));
        // calls is not cleared between calls, so the wait for language + 1 entries depends on
        // language 0 being asked before 1 in the same test.
        waitUntil(() -> calls.size() == language + 1);
        return result;
    }

    /**
     * Writes each category as "name: logo path, …" into result; complete is what adds to calls.
     */
    private LogoManager.GetLogoCallBack logoCallBack(List<String> result) {
        return new LogoManager.GetLogoCallBack() {
            @Override
            public void success(List<List<LogoModel>> logoModels, List<String> category) {
                for (int i = 0; i < category.size(); i++) {
                    result.add(category.get(i) + ": " + logoModels.get(i).stream()
                            .map(m -> m.getLogoName() + " " + m.getLogoPath()).collect(Collectors.joining(", ")));
                }
            }

            @Override
            public void fail(String errorMsg) {
                result.add("fail " + errorMsg);
            }

            @Override
            public void complete() {
                calls.add("complete");
            }
        };
    }

    @Test
    public void templatesInBothLanguages() throws Exception {
        // Templates in any other language are left out.
        File other = new File(data, "templates/fr/Divers");
        other.mkdirs();
        // The copy under "fr" must appear in neither list.
        Files.copy(new File(data, "templates/en/Food/price.json").toPath(), new File(other, "price.json").toPath());
        List<String> english = templates(1);
        List<String> chinese = templates(0);
        assertEquals(Arrays.asList("Food: Price tag 40×30 templates/en/Food/price.json /sys/common/static/templates/en/Food/price.png",
                "Logistics: Shipping label 60×40 templates/en/Logistics/shipping.json /sys/common/static/templates/en/Logistics/shipping.png"), english);
        assertEquals(Arrays.asList("物流: 快递标签 60×40 templates/ch/物流/shipping.json /sys/common/static/templates/ch/物流/shipping.png",
                "食品: 价格标签 40×30 templates/ch/食品/price.json /sys/common/static/templates/ch/食品/price.png"), chinese);
        // Both languages came from one category POST.
        assertEquals(1, log().split("POST /template/category/getCurrentTemplateCategory").length - 1);
    }

    @Test
    public void templatesAskedTwiceAtOnceAreNotRepeated() throws Exception {
        List<String> result = new ArrayList<>();
        NetTempManager.GetSystemDataCallBack callBack = templateCallBack(result);
        // Both requests use the same callback, so both answers land in one list.
        NetTempManager.getInstance().getDataByNet(callBack);
        NetTempManager.getInstance().getDataByNet(callBack);
        // Splitting into 3 pieces means two template POSTs. With two categories per answer the
        // list reaches 4; the test checks that it holds exactly 4 and that the halves match, so
        // neither answer repeated or added to the other.
        waitUntil(() -> log().split("POST /template").length == 3 && result.size() >= 4);
        assertEquals(4, result.size());
        assertEquals(result.subList(0, 2), result.subList(2, 4));
    }

    private List<String> templates(int language) {
        SPUtils.getInstance().put("languageId", language);
        List<String> result = new ArrayList<>();
        NetTempManager.getInstance().getDataByNet(templateCallBack(result));
        // complete does nothing here, so this waits on the result list instead of calls.
        waitUntil(() -> !result.isEmpty());
        return result;
    }

    /**
     * Writes each category as "name: template W×H path image, …" into result, and a failure as
     * "fail reason".
     */
    private NetTempManager.GetSystemDataCallBack templateCallBack(List<String> result) {
        return new NetTempManager.GetSystemDataCallBack() {
            @Override
            public void callSuccess(List<List<SystemTempContentModel>> contents, List<SystemTempModel> models) {
                for (int i = 0; i < models.size(); i++) {
                    result.add(models.get(i).getName() + ": " + contents.get(i).stream()
                            .map(m -> m.getName() + " " + m.getW() + "×" + m.getH() + " " + m.getPath() + " " + m.getImagePath())
                            .collect(Collectors.joining(", ")));
                }
            }

            @Override
            public void callFail(String reason) {
                result.add("fail " + reason);
            }

            @Override
            public void complete() {
            }
        };
    }
}
