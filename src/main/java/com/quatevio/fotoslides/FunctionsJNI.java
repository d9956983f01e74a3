package com.quatevio.fotoslides;

/**
 * Static entry points into the native videostreamer library; calls pass no handle.
 */
public class FunctionsJNI
{
	// JNI
	static {
	    // Runs once on first use of the class; a missing library throws UnsatisfiedLinkError.
	    System.loadLibrary("videostreamer");
	}
	
	/**
	 * VideoProcessor calls createWrapper, optional initAudioFile, initFile, loadFile, initOutFile,
	 * startWriting, one createFirstImage per photo, then stop.
	 */
	public static native void initFile(String outputFile, int width, int height); // create output file
	public static native void initOutFile(); // open output file
	public static native void startWriting();
	public static native void stop();
	 
	public static native void setVideoDuration(double duration);// video duration
	
	public static native double writeFrame(int[] imageIn);// write a frame to file
	public static native void   writeByteFrame(byte[] imageIn);// write a frame to file
	public static native void   loadFile();
	/**
	 * Returns the new running duration, passed back as sumDuration on the next call.
	 */
	public static native double createFirstImage(String imageIn, double frameDuration, double sumDuration, int width, int height); // for first image in video
	public static native double createImage(String image,String nextImage, double frameDuration, double sumDuration, int width, int height);
    public static native double createLastImage(String imageIn, double frameDuration, double sumDuration, int width, int height);// for last image in video
	public static native void YUVtoRGB(int a, int b, int[] temp, byte[] s);//YUV to RGB converter
	
	
	/**Object initialization**/
	public static native void createWrapper();	

    public static native void initAudioFile(String path);
	  
}
