import com.samsung.util.AudioClip;

/**
 * Plays at most one clip at a time: playClip only queues pendingClip, and run starts it.
 */
public class SoundManager implements Callback,Runnable{
	
	private AudioClip[] clips;
	private int[] loopCounts;
	private int[] priorities;
	private int clipCount;
	private volatile boolean shutdownFlag;
	private GameCanvas owner;
	private int pendingClip;
	private int currentClip;
	private long clipStartTime;
	private int volume = 100;
	
	/**
	 * Runs once. Afterwards loadClip does nothing and isEnabled returns false.
	 */
	public synchronized void shutdown() {
		if (!shutdownFlag) {
			shutdownFlag = true;
			unloadClip(-1);
		}
	}
	
	public boolean isEnabled(){
		// Refreshes owner.soundEnabled before it is read.
		owner.syncSoundSetting(false);
		if (shutdownFlag || !owner.soundEnabled) {
			return false;
		} else {
			return true;
		}
	}
	
	public void setEnabled(boolean enabled) {
		if (isEnabled() != enabled) {
			// Any clip is stopped before the setting changes.
			stop(-1);
			owner.soundEnabled = enabled;
			owner.syncSoundSetting(true);
		}
	}
	
	public synchronized void run() {
		if (isEnabled()) {
			// Read before stop, because stop clears pendingClip.
			int clip=pendingClip;
			if (clip >= 0) {
				//Stop current clip (the new one will supercede it)
				if (currentClip >= 0) {
					stop(0);
				}
				currentClip = clip;
				clipStartTime = System.currentTimeMillis();
				pendingClip = -1;
				// Maps volume 0-100 to 0-5, rounding up: 100 gives 5, 1 gives 1.
				clips[clip].play(loopCounts[clip], (volume + (100 / 5) - 1) / (100 / 5));
			}
		}
	}

	/**
	 * Intializes a clip and ensures that the previous clip is unloaded.
	 * @param index
	 * @param soundid
	 * @param loops
	 * @param priority
	 */
	public synchronized void loadClip(int index,int soundid,int loops ,int priority){
		if (shutdownFlag) {
			return;
		}
		if(clips[index]!=null){
			unloadClip(index);
		}
		byte[] data=Resources.getBytes(soundid);
		byte t=Resources.getType(soundid);
		// Type 10 maps to format 1, type 0 to 3, and anything else to 2.
		clips[index] = new AudioClip(t == 10 ? 1 : t == 0 ? 3 : 2, data, 0, data.length);
		loopCounts[index] = loops==-1 ? 0 : loops;
		priorities[index] = priority;
	}

	/**
	 * Unloads the specified AudioClip
	 * @param index
	 */
	public synchronized void unloadClip(int index) {
		//If index==-1 then unload all clips
		if(index==-1){
			// -1 unloads every slot.
			for(int n=0;n<clipCount;n++){
				unloadClip(n);
			}
		}else{
			// A slot in use is stopped before its clip is dropped.
			if(currentClip==index || pendingClip==index){
				stop(0);
			}
			clips[index]=null;
		}
	}
	
	/**
	 * Queues the specified clip if its priority is at least that of the pending clip
	 * @param index
	 */
	public synchronized void playClip(int repeat, int index) {
		//Only play sound if the sound manager isn't shutdown and the specified clip exists 
		if (!isEnabled() || clips[index] == null) {
			return;
		}
		// A lower priority than the pending clip is rejected; an equal or higher one replaces it.
		// repeat is not used.
		if (pendingClip >= 0 && priorities[pendingClip] > priorities[index]) {
			return;
		}
		if (currentClip >= 0 && System.currentTimeMillis() - clipStartTime < 0L) {
			return;
		}
		pendingClip = index;
	}
	
	/**
	 * Stops current sound and clears the pending clip.
	 */
	public synchronized void stop(int code) {
		if (currentClip >= 0) {
			clips[currentClip].stop();
		}
		pendingClip = currentClip = -1;
	}


	public SoundManager(GameCanvas owner, int clipCount) {
		super();
		this.owner = owner;
		pendingClip=currentClip=-1;
		this.clipCount=clipCount;		
		loopCounts = new int[clipCount];
		priorities = new int[clipCount];
		clips = new AudioClip[clipCount];
		owner.soundManager = this;
	}

}
