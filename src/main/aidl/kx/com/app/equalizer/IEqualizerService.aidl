package kx.com.app.equalizer;

/** What EQActivity asks of EQService once it is bound. */
interface IEqualizerService {
	boolean getIsEqOn();
	void setEqualizer(boolean on);
	int getReverb();
	void setReverb(int preset);
	int getMaxVolume();
	int getCurrentVolume();
	void setVolume(int volume);
	int getBassLevel();
	void setBassLevel(int strength);
	int getVirtualizer();
	void setVirtualizer(int strength);
	int getBandLevel(int band);
	void setBandLevel(int band, int level);
	void updatenotification(boolean show);
}
