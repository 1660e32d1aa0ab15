/*
 * Alert callback that, on state 1, clones dialog.device and merges the pending sockHttpNew
 * settings into the clone. access$16 must accept the clone; it is then passed to access$17 and
 * sent with doSetConfig, and DlgEditGprs$11$1$1 applies it on success.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.setup.SockSetup;

class DlgEditGprsClosure11x1 implements DlgAlertCB {
    final DlgEditGprsClosure11 listener;

    DlgEditGprsClosure11x1(DlgEditGprsClosure11 listener) {
        this.listener = listener;
    }

    @Override
    public void cb(int state) {
        if (state == 1) {
            System.out.println("Alert Confirmed");
            Device newDev = Device.clone(this.listener.dialog.device);
            // With no sockHttpNew, the clone's socket list stays exactly as cloned.
            if (this.listener.dialog.sockHttpNew != null) {
                // The socket is found by name; if the clone has none, a new SockSetup for that
                // name and the product ID is appended first.
                SockSetup sock = newDev.findSockSetup(this.listener.dialog.sockHttpNew.name);
                if (sock == null) {
                    sock = new SockSetup(this.listener.dialog.sockHttpNew.name, this.listener.dialog.device.status.productID);
                    newDev.sockSetupList.add(sock);
                }
                if (sock != null) {
                    // Only the field group matching the protocol is copied, and the comparison
                    // ignores case. An unrecognised protocol leaves the found or new socket as it
                    // is.
                    if (sock != null && this.listener.dialog.sockHttpNew.protocol.equalsIgnoreCase("HTTP")) {
                        sock.copyHttp(this.listener.dialog.sockHttpNew);
                    } else if (sock != null && this.listener.dialog.sockHttpNew.protocol.equalsIgnoreCase("WEBSOCKET")) {
                        sock.copyWebsocket(this.listener.dialog.sockHttpNew);
                    } else if (sock != null && this.listener.dialog.sockHttpNew.protocol.equalsIgnoreCase("MQTT")) {
                        sock.copyMqtt(this.listener.dialog.sockHttpNew);
                    } else if (sock != null && this.listener.dialog.sockHttpNew.protocol.equalsIgnoreCase("ALI-IOT")) {
                        sock.copyAliiot(this.listener.dialog.sockHttpNew);
                    }
                }
            }
            // A false result stops here, before any command is sent, so no completion callback
            // ever runs.
            if (!DlgEditGprs.access$16(this.listener.dialog, newDev)) {
                return;
            }
            DlgEditGprs.access$17(this.listener.dialog, newDev);
            this.listener.dialog.device.doSetConfig(10000, new DlgEditGprs$11$1$1(this, newDev), newDev);
            return;
        }
        System.out.println("Alert Canceled");
    }
}
