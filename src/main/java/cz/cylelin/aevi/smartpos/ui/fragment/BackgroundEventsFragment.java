/*
 * Retained fragment that keeps background task state and a queue of events across activity
 * recreation. addEvent appends events, and a TaskFinished event first discards everything queued
 * before it. setTask records a result object and a task id, then queues the shared empty event;
 * clearState resets the id, queue and result. onSaveInstanceState writes the task id and, when it
 * is the only queued event, the TaskFinished event, and onCreate reads both back.
 */
package cz.cylelin.aevi.smartpos.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import cz.cylelin.aevi.smartpos.bus.TaskFinished;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class BackgroundEventsFragment extends Fragment {

	/**
	 * Placeholder event queued while a task result is pending.
	 */
	private static final BackgroundEventsFragment$EmptyEvent emptyEvent = new BackgroundEventsFragment$EmptyEvent();

	/**
	 * Pending events in arrival order; getEvents hands out a copy, and hasEvents reports whether
	 * any remain.
	 */
	private final ArrayList<Object> events = new ArrayList<>();

	private Object taskResult;

	private Object[] taskResults;

	/**
	 * Task id, where 0 means no task, so isTaskRunning is false; setTaskDefault uses 1.
	 */
	private int runningTask = 0;

	/**
	 * A copy, so the subscribers that receive the replayed events may clear the state meanwhile.
	 */
	public Iterable<Object> getEvents() {
		return new ArrayList<>(events);
	}

	public void replaceWithEmptyEvent() {
		events.clear();
		events.add(emptyEvent);
	}

	public boolean isTaskRunning() {
		return runningTask != 0;
	}

	public boolean hasEvents() {
		return !events.isEmpty();
	}

	public int getRunningTask() {
		return runningTask;
	}

	/**
	 * taskResults is left untouched here; only setResults changes it.
	 */
	public void clearState() {
		runningTask = 0;
		events.clear();
		taskResult = null;
	}

	public Object getTaskResult() {
		return taskResult;
	}

	/**
	 * State is cleared before the dialog appears, so the failed task no longer counts as running.
	 */
	public void showTaskError() {
		clearState();
		MessageDialogFragment.newInstance(getString(R.string.error_occurred), getString(R.string.background_task_error), R.drawable.ic_action_warning).show(getFragmentManager(), "dialog");
	}

	public Iterable<Object> getTaskResults() {
		// A null array yields an empty list; otherwise Arrays.asList wraps the array itself, so
		// later writes to it show through the list.
		return this.taskResults == null ? Collections.emptyList() : Arrays.asList(this.taskResults);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// A missing key reads as 0, meaning no running task.
			runningTask = savedInstanceState.getInt("running_task");
			if (savedInstanceState.containsKey("task_finished_event")) {
				Parcelable event = savedInstanceState.getParcelable("task_finished_event");
				events.add(event);
			}
		}
		// The instance and its queue are kept while the activity is recreated; the Bundle path
		// restores state when a new instance is created instead.
		setRetainInstance(true);
	}

	public void addEvent(Object event) {
		// if TaskFinished event - we do not care about other events anymore
		if (event instanceof TaskFinished) {
			events.clear();
		}
		events.add(event);
	}

	public void setTask(Object result, int runningTask) {
		this.runningTask = runningTask;
		this.taskResult = result;
		// The empty event is appended, not swapped in, so hasEvents stays true until the queue is
		// cleared.
		events.add(emptyEvent);
	}

	public void setResults(Object... result) {
		this.taskResults = result;
	}

	public void setTaskDefault(Object result) {
		setTask(result, 1);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("running_task", runningTask);
		// Only a queue of exactly one TaskFinished is saved, e.g. [TaskFinished] is written, while
		// [EmptyEvent] or [TaskFinished, EmptyEvent] are not; the cast requires that event to be
		// Parcelable.
		if (events.size() == 1 && events.get(0) instanceof TaskFinished) {
			outState.putParcelable("task_finished_event", (Parcelable) events.get(0));
		}
	}

}
