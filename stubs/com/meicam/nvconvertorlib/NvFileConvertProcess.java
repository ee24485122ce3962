package com.meicam.nvconvertorlib;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the editing engine's file convertor (not the real library): converts a file on a
 * worker thread. Nothing is encoded: the output receives a plain-text description of the
 * conversion; progress goes 0..100, then convertComplete with the output path.
 */
public class NvFileConvertProcess {

    private static final int STEPS = 10;
    private static final long STEP_MS = 20;

    private final NvFileConvertProcessNotify processNotify;
    private NvFileConvertProgressNotify progressNotify;
    private String input;
    private String output;
    private NvFileConvertConfig config;
    private volatile boolean cancelled;

    public NvFileConvertProcess(NvFileConvertProcessNotify processNotify) {
        this.processNotify = processNotify;
    }

    public void SetProgressNotify(NvFileConvertProgressNotify progressNotify) {
        this.progressNotify = progressNotify;
    }

    /** -1 if the input is missing. */
    public int Open(String input, String output, NvFileConvertConfig config) {
        if (input == null || output == null || !new File(input).isFile()) {
            return -1;
        }
        this.input = input;
        this.output = output;
        this.config = config;
        return 0;
    }

    /** -1 if nothing was opened. */
    public int Start() {
        if (input == null) {
            return -1;
        }
        cancelled = false;
        new Thread("file convert") {
            @Override
            public void run() {
                // Progress here runs on a fixed clock whatever the file: i * 100 / 10 gives 0, 10,
                // … 100, one every 20 ms. The engine's convertor instead paces progress by the
                // actual encoding work.
                for (int i = 0; i <= STEPS; i++) {
                    if (cancelled) {
                        return;
                    }
                    if (progressNotify != null) {
                        progressNotify.convertProgress(i * 100 / STEPS);
                    }
                    try {
                        Thread.sleep(STEP_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                try {
                    FileWriter writer = new FileWriter(output);
                    writer.write("engine stand-in conversion (nothing is encoded)\nsource: " + input
                            + "\nrange settings: start " + config.convertStart + " end " + config.convertEnd
                            + " s, resolution " + config.videoResolution + ", gop " + config.gopsize + "\n");
                    writer.close();
                } catch (IOException e) {
                    return;
                }
                if (!cancelled && processNotify != null) {
                    processNotify.convertComplete(output);
                }
            }
        }.start();
        return 0;
    }

    public void cancle() {
        cancelled = true;
    }

    public void Close() {
        cancelled = true;
        input = null;
    }

    public interface NvFileConvertProcessNotify {
        void convertComplete(String outputFilePath);
    }

    public interface NvFileConvertProgressNotify {
        void convertProgress(int progress);
    }
}
