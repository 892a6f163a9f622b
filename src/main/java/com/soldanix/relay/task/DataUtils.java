/*
 * Sends batches of read queries to a SkyDanceController to fetch its colours, loop and timer
 * lists, and pattern settings. obtainAllData stores the controller in a static field, and the
 * query methods without a controller argument all work on that stored controller, so obtainAllData
 * must run before them. queryWifiRelaySubControllerData instead takes its controller as an
 * argument and picks which queries to send from the type code at the start of the given bytes.
 * Replies are not handled here; for loop and timer lists, the controller's finished flags are only
 * cleared before sending.
 */
package com.soldanix.relay.task;

import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.socket.stable.ByteUtil2;

public class DataUtils {
    /**
     * Shared by every static caller; a later obtainAllData call replaces it for all of them.
     */
    private static SkyDanceController currentController;

    public static void obtainAllData(SkyDanceController controller){
        currentController = controller;
        queryColorSelectAndModeColorData();
        queryLoopListData();
        queryTimerListData();
    }

    public static void queryLoopListData(){
        currentController.isLoopQueryFinished=false;
        // Asks for loop pattern lists 1 through 4, one query each.
        for (int i=1;i<5;i++){
            currentController.queryLoopPattermList(ByteUtil2.intToByte(i));
        }
    }

    public static void queryColorSelectAndModeColorData(){
        // Queries the static colour, then dynamic colour slots 1 to 16, then custom patterns 1 to
        // 4, each with second argument 1.
        currentController.queryRgbStaticColor();

        for (int i=1;i<=16;i++){
            currentController.queryRgbDynamicColor(ByteUtil2.intToByte(i));
        }
        for (int i=0;i<4;i++){
            currentController.queryModeCustomPattermColorAndTime(i+1,1);
        }
    }

    public static void queryTimerListData(){
        currentController.isTimerQueryFinished=false;
        currentController.queryPattermTimer((byte) 0x01);
    }
    /**
     * Sends the same query as the overload above, but on the given controller, leaving
     * currentController unchanged.
     */
    public static void queryTimerListData(SkyDanceController controller){
        controller.isTimerQueryFinished=false;
        controller.queryPattermTimer((byte) 0x01);
    }


    public static void queryWifiRelaySubControllerData(byte[] DC,SkyDanceController controller) {
        // The type code is the first four hex characters, that is, the first two bytes; bytes
        // 0x01, 0x02 give "0102". The hex text must be at least four characters long, or substring
        // throws.
        String typeStr = ByteUtil2.bytesToHex(DC).substring(0, 4);

        // Name, number and common parameters are queried for every type, including unknown ones.
        controller.queryControllerNumberAndName();// 查询控制器名称和编号
        controller.queryControllerCommonParameter();// 查询控制器公共参数

        // Type 0101 gets nothing beyond the two common queries.
        if (!typeStr.equals("0101")) {
            if (typeStr.equals("0102")) {
                // Types 0102 to 0105, 0108 and 010B to 010D each query only custom patterns 1 to
                // 4.
                for (int i = 0; i < 4; i++) {
                    controller.queryModeCustomPattermColorAndTime(i + 1, 1);
                }


            } else if (typeStr.equals("0103")) {
                for (int i = 0; i < 4; i++) {
                    controller.queryModeCustomPattermColorAndTime(i + 1, 1);
                }

            } else if (typeStr.equals("0104")) {
                for (int i = 0; i < 4; i++) {
                    controller.queryModeCustomPattermColorAndTime(i + 1, 1);
                }

            } else if (typeStr.equals("0105")) {
                for (int i = 0; i < 4; i++) {
                    controller.queryModeCustomPattermColorAndTime(i + 1, 1);
                }

            } else if (typeStr.equals("0108")) {
                for (int i = 0; i < 4; i++) {
                    controller.queryModeCustomPattermColorAndTime(i + 1, 1);
                }
            } else if (typeStr.equals("010B")) {
                for (int i = 0; i < 4; i++) {
                    controller.queryModeCustomPattermColorAndTime(i + 1, 1);
                }

            } else if (typeStr.equals("010C")) {
                for (int i = 0; i < 4; i++) {
                    controller.queryModeCustomPattermColorAndTime(i + 1, 1);
                }

            } else if (typeStr.equals("010D")) {
                for (int i = 0; i < 4; i++) {
                    controller.queryModeCustomPattermColorAndTime(i + 1, 1);
                }

            } else if (typeStr.equals("0112") || typeStr.equals("0123")) {
                // 这两种类型不需要额外查询

            } else if (typeStr.equals("0113")) {

                // Types 0113, 0114 and 0115 send the fullest set: common and big loop pattern
                // lists, static colour, 16 dynamic colour slots and four custom patterns.
                controller.queryModeCommonPattermList();
                controller.queryBigLoopPattermList();
                controller.queryRgbStaticColor();

                for (int i = 1; i <= 16; i++) {
                    controller.queryRgbDynamicColor(ByteUtil2.intToByte(i));
                }
                for (int i = 0; i < 4; i++) {
                    controller.queryModeCustomPattermColorAndTime(i + 1, 1);
                }

            } else if (typeStr.equals("0114")) {
                controller.queryModeCommonPattermList();
                controller.queryBigLoopPattermList();
                controller.queryRgbStaticColor();
                for (int i = 1; i <= 16; i++) {
                    controller.queryRgbDynamicColor(ByteUtil2.intToByte(i));
                }
                for (int i = 0; i < 4; i++) {
                    controller.queryModeCustomPattermColorAndTime(i + 1, 1);
                }

            } else if (typeStr.equals("0115")) {
                controller.queryModeCommonPattermList();
                controller.queryBigLoopPattermList();
                controller.queryRgbStaticColor();
                for (int i = 1; i <= 16; i++) {
                    controller.queryRgbDynamicColor(ByteUtil2.intToByte(i));
                }
                for (int i = 0; i < 4; i++) {
                    controller.queryModeCustomPattermColorAndTime(i + 1, 1);
                }

            } else if (typeStr.equals("0431") || typeStr.equals("0231")) {
                // Types 0431 and 0231 get the same set without the custom pattern queries. Any
                // type not matched above gets only the two common queries.
                controller.queryModeCommonPattermList();
                controller.queryBigLoopPattermList();
                controller.queryRgbStaticColor();
                for (int i = 1; i <= 16; i++) {
                    controller.queryRgbDynamicColor(ByteUtil2.intToByte(i));
                }
            }
        }
    }

}
