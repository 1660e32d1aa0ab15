/*
 * Handles a click in the Wi-Fi edit dialog. It looks up the socket chosen in the dialog's name
 * combo and clones it into the dialog's shared sockHttpNew field. It then opens the head dialog
 * that matches the protocol combo, and that head dialog edits the clone.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.setup.SockSetup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the head setup dialog matching the protocol selected for the chosen socket.
 */
class DlgEditWifiClosure9 implements ActionListener{
    /**
     * Dialog whose combos are read and whose sockHttpNew field receives the clone.
     */
    final DlgEditWifi dlg;
    private final Device dev;

    DlgEditWifiClosure9(DlgEditWifi dlgEditWifi, Device dev2) {
        dlg = dlgEditWifi;
        dev = dev2;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        //第0步：获取到节点选项
        String sockName =(String) dlg.comboSockName.getSelectedItem();
        // If no socket has the selected name, the click does nothing.
        SockSetup sock = dlg.device.findSockSetup(sockName);
        if(sock != null){
            //第1步：根据名字，clone出一个新的Socket对象
            dlg.sockHttpNew = SockSetup.clone(sock,dlg.device.status.productID);

            String proto = (String) dlg.combProtocol.getSelectedItem();
            // Names are compared case-insensitively. The protocol is written onto the clone only
            // for the four names handled here. Any other selection leaves the clone with its
            // copied protocol and opens no dialog.
            if(proto.equalsIgnoreCase("HTTP")){
                //第2步：把网络协议改为HTTP
                dlg.sockHttpNew.protocol = proto;
                DlgHttpHead http = new DlgHttpHead(dlg.getBounds(),dlg.sockHttpNew);
                http.setVisible(true);
            }else if(proto.equalsIgnoreCase("WEBSOCKET")){
                dlg.sockHttpNew.protocol = proto;
                DlgWSHead ws = new DlgWSHead(dlg.getBounds(),dlg.sockHttpNew);
                ws.setVisible(true);
            }else if(proto.equalsIgnoreCase("MQTT")){
                dlg.sockHttpNew.protocol = proto;
                // Only the MQTT head dialog also needs the product ID. It is read from dev, while
                // the clone above uses dlg.device.
                DlgMqttHead mqtt = new DlgMqttHead(dlg.getBounds(),dlg.sockHttpNew,dev.status.productID);
                mqtt.setVisible(true);
            }else if(proto.equalsIgnoreCase("ALI-IOT")){
                dlg.sockHttpNew.protocol = proto;
                DlgAlitHead ali = new DlgAlitHead(dlg.getBounds(),dlg.sockHttpNew);
                ali.setVisible(true);
            }
        }
    }
}
