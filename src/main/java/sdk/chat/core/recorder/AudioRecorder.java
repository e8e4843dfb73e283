/*
 * Records 16 kHz mono 16-bit microphone audio, feeds each buffer to an Mp3Encoder and keeps a
 * rough volume level. start calls prepare to build the AudioRecord and start the encoder. A new
 * thread then reads until stop clears the recording flag. After the loop, that thread releases the
 * recorder and sends message 1 to the encoder's handler.
 */
package sdk.chat.core.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.moor.imkf.mp3recorder.PCMFormat;
import com.moor.imkf.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class AudioRecorder {

    public final static PCMFormat format = PCMFormat.PCM_16BIT;
    public AudioRecord recorder = null;
    public int bufferSize;
    public Mp3Encoder encoder;
    public byte[] buffer;
    public File mp3File;
    public File inputFile;

    public int volume;
    /**
     * start and stop write this flag on the caller's thread, and the reading loop reads it.
     * volatile makes the change visible to that loop.
     */
    public volatile boolean recording = false;

    public AudioRecorder(File input, File output) {
        super();
        inputFile = input;
        mp3File = output;
    }

    public final void prepare() throws FileNotFoundException {
        // This is the smallest size the platform accepts for this format. The reads, the byte
        // buffer and the encoder all use the same size.
        bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, format.getAudioFormat());
        format.getBytesPerFrame();
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, format.getAudioFormat(), bufferSize);
        buffer = new byte[bufferSize];

        LameUtil.init(16000, 1, 16000, 32, 7);

        encoder = new Mp3Encoder(inputFile, bufferSize, mp3File);
        encoder.start();
        recorder.setRecordPositionUpdateListener(encoder, encoder.getHandler());
        // The period is counted in frames. At 16000 Hz, 160 frames is 10 ms, so the encoder's
        // handler gets a callback about every 10 ms.
        recorder.setPositionNotificationPeriod(160);
        System.out.println("录音的采样率是：" + recorder.getSampleRate());
    }

    public void start() throws FileNotFoundException {
        // A second start while recording returns at once instead of building a second AudioRecord.
        if (recording) return;

        prepare();
        recorder.startRecording();
        // Set here, not on the new thread, so a stop right away or a second start sees it.
        recording = true;

        new Thread() {
            @Override
            public void run() {
                //设置线程的优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                // The loop ends after stop clears recording, once the current read returns.
                while (recording) {
                    // The call blocks until data arrives. A negative result is an error code and
                    // is skipped, as is zero.
                    int read = recorder.read(buffer, 0, bufferSize);
                    if (read > 0) {
                        encoder.encode(buffer, read);
                        computeVolume(buffer, read);
                    }
                }
                // Stop and release happen here, on the reading thread, after the last read. That
                // is why stop only clears the flag.
                recorder.stop();
                recorder.release();
                // Cleared so the field does not point at a released recorder. The next start
                // builds a fresh one in prepare.
                recorder = null;

                //给获取编码器发送退出录音的消息
                Handler handler = encoder.getHandler();
                Message.obtain(handler, 1).sendToTarget();
            }

            public final void computeVolume(byte[] buffer, int bufferReadResult) {
                int v = 0;
                // 将 buffer 内容取出，进行平方和运算
                for (int i = 0; i < bufferReadResult; i++) {
                    v += buffer[i] * buffer[i];
                }

                // 平方和除以数据总长度，得到音量大小。
                if (bufferReadResult > 0) {
                    // The division is done in integers before widening to double. For example, a
                    // sum of 25 over 2 bytes gives 12, and the square root truncates to volume 3.
                    double ratio = v / bufferReadResult;
                    volume = (int) Math.sqrt(ratio);
                }
            }
        }.start();
    }

    public int getVolume() {
        return volume;
    }

    public void stop() {
        // 此处不用 recorder.stop
        recording = false;
    }
}
