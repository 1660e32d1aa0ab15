package delayTask;

public class DelayTaskInfo {
	public static final int TYPE_IPLOCATE = 1;
	
	public int type;
	
	public DelayTaskInfo(int type) {
		this.type = type;
	}
}
