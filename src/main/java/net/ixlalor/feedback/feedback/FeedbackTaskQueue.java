package net.ixlalor.feedback.feedback;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;

import java.io.File;
import java.io.IOException;

/**
 * File-backed queue shared by the whole process. Every add starts FeedbackService to drain it.
 */
public class FeedbackTaskQueue extends TaskQueue<FeedbackTask> {
    private static final String FILENAME = "net.ixlalor.feedback_feedback_task_queue";
    private static final int MAX_QUEUE_SIZE = 10;

    private static FeedbackTaskQueue sQueue;
    private Context mContext;

    public FeedbackTaskQueue(ObjectQueue<FeedbackTask> delegate, Context context) {
        super(delegate);
        mContext = context;
    }

    private void startService() {
        Intent intent = new Intent(mContext, FeedbackService.class);
        mContext.startService(intent);
    }

    @Override
    public void add(FeedbackTask entry) {
        try {
            // Capped at 10 entries. When the queue is full, the oldest task is removed before the
            // new one goes to the tail.
            if (size() == MAX_QUEUE_SIZE) {
                remove();
            }
            super.add(entry);
            // If the service is already running, this just calls onStartCommand again.
            startService();
        } catch (Exception e) {

        }
    }

    /**
     * Only the first call that opens the file builds the queue. Later calls return that same
     * instance and ignore their context and gson. A queue whose file cannot be opened is not kept,
     * so that the next call tries the file again.
     */
    public static FeedbackTaskQueue create(Context context, Gson gson) {
        if (sQueue == null) {
            ObjectQueue<FeedbackTask> delegate;
            try {
                FileObjectQueue.Converter<FeedbackTask> converter = new GsonConverter<>(gson, FeedbackTask.class);
                File queueFile = new File(context.getFilesDir(), FILENAME);
                delegate = new FileObjectQueue<>(queueFile, converter);
            } catch (IOException e) {
                return new FeedbackTaskQueue(null, context);
            }
            sQueue = new FeedbackTaskQueue(delegate, context);
        }
        return sQueue;
    }
}
