package upgrade;

public interface UpgradeSockCB {
	void cb(int state, String mac);
}
