/*
 * Edits one thermostat schedule as a step graph of temperature over a day, one weekday at a time.
 * onViewCreated looks up the thermostat and schedule named by the fragment arguments, puts each
 * day's events in order, and builds an inner View. That View draws the current day's active events
 * as blocks, with x as minutes 0 to 1440 and y as temperature, and turns touches into selecting a
 * block, dragging its start, end or temperature, or placing a new block. The View and the fragment
 * share the fields day, selectedEvent, nextEvent, mode and changes. Events are never removed from
 * a day's list: turning one off marks it inactive, and adding a block reuses an inactive entry.
 * onStop renumbers and sorts the days and, when changes is set, sends the schedule back through
 * Data.Fetch.update.
 */
package com.garvovex.senz.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.garvovex.senz.Callback;
import com.garvovex.senz.Config;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import json.shared.Days;
import json.shared.Events;
import json.shared.Schedules;
import json.shared.Thermostats;
import json.thermostatPost.ThermostatPostParser;

import valdalia.helpers.Helpers;
import valdalia.views.IDSwitchView;

/**
 * Day buttons, the add button and the top bar's copy action all arrive through onClick; touches on
 * the graph are handled inside the View built in onViewCreated.
 */
public class FrgEditProgram extends PAFragment {
	Schedules schedule;
	Days day;
	/**
	 * Button ids in the order of schedule.getDays(): entry n is the button for day n, and both
	 * setDay and the copy dialog rely on that pairing.
	 */
	final int[] dayIds = new int[] {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7};
	Thermostats thermostat;
	boolean ampm;

	/**
	 * Which part of the selected block a drag changes: LEFT moves its start, TOP its temperature,
	 * RIGHT the start of the following event. NEW means a block of defaultTime minutes is being
	 * placed but is not yet in the day.
	 */
	final int MODE_NONE = 0;
	final int MODE_LEFT = 1;
	final int MODE_TOP = 2;
	final int MODE_RIGHT = 3;
	final int MODE_NEW = 4;

	int mode = MODE_NONE;
	/**
	 * In MODE_NEW the pending block spans newStartMinutes to newStartMinutes + defaultTime.
	 */
	int newStartMinutes = 0; // used in adding new points

	boolean newStartSnap = false;	// when adding a new point, true = snap to an edge of a long event, false = center on empty area
	/**
	 * Size of a newly placed block: temperature in tempFloor units and length in minutes.
	 * defaultTime is also the length below which updatePoints floats a block's bubble above the
	 * graph.
	 */
	int defaultTemp = 2500;
	int defaultTime = 120;

	/**
	 * Set by any edit that should reach the thermostat; onStop uploads only while it is true, then
	 * clears it.
	 */
	boolean changes = false;

	/**
	 * Where each active event's temperature bubble sits, in graph units. A negative y marks a
	 * bubble floating above the blocks; it is drawn and hit-tested at the mirrored height -y.
	 */
	HashMap<Events, PointF> pointLocations = new HashMap<>();
	/**
	 * Event under the finger at ACTION_DOWN; a tap selects it only if ACTION_UP lands on the same
	 * event.
	 */
	Events clickingEvent;
	/**
	 * Block being edited, or null. While it is set, nextEvent should hold the active event that
	 * ends it, or null when it runs to the end of the day.
	 */
	Events selectedEvent;

	/**
	 * Sizes in pixels: handle dots, temperature bubbles, the reach within which a touch grabs a
	 * handle, label text, gaps and line width.
	 */
	int circleRadius = dp(4);
	int tempRadius = dp(18);
	int max_distance = dp(40);
	int textSize = dp(14);
	int spacing = dp(8);
	int strokeWidth = dp(2);
	/**
	 * Minimum pixel width of the time label box under a selected block; onStart makes it wider for
	 * 12-hour labels, which are longer.
	 */
	int bottomMinSize;

	/**
	 * Euclidean distance, used on pixel coordinates for handle and bubble hit tests.
	 */
	private float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt(Math.pow(x1-x2, 2)+Math.pow(y1-y2, 2));
	}

	@Override
	public void onStart() {
		super.onStart();

		// The 12-hour choice also drives ampm() formatting and the axis labels in onDraw.
		ampm = !Config.IS24HOUR;
		bottomMinSize = ampm ? dp(150) : dp(100);
		// The top bar's right button becomes the copy-to action, handled by the topbar_right_text
		// case in onClick.
		getActivity().findViewById(R.id.topbar_right_text).setVisibility(View.VISIBLE);
		((TextView) getActivity().findViewById(R.id.topbar_right_text)).setText(R.string.copy_to);
	}

	/**
	 * Puts a day's events in the order the rest of the code expects: active events first, by start
	 * minute, then inactive ones with their clock reset to midnight.
	 */
	void sort(Days day) {
		for (Events e : day.getEvents()) {
			if (!e.getActive()) {
				e.setClock("00:00:00");
			}
		}
		// The comparator also removes duplicates. When it compares two active events with the same
		// clock, it turns the first one off, and the active test just below then sends that event
		// to the tail. So two active events at 08:00 can end up as one active and one inactive.
		Collections.sort(day.getEvents(), new Comparator<Events>() {
				@Override
				public int compare(Events o1, Events o2) {
					if (o1.getActive() && o2.getActive() &&
							o1.getClock().equals(o2.getClock())) {
						o1.setActive(false);
					}
					if (o1.getActive() != o2.getActive()) {
						return o1.getActive() ? -1 : 1;
					}
					return Data.Time.minutesFromClock(o1.getClock()) - Data.Time.minutesFromClock(o2.getClock());
				}
			});
	}

	@Override
	public void onStop() {
		super.onStop();
		// schedule stays null when onViewCreated left early because no thermostat was found.
		if (schedule == null) return;
		// Days are renumbered from 1 by list position, which also fixes the number carried by a
		// day replaced through the copy-to dialog.
		int num = 1;
		for (Days d : schedule.getDays()) {
			d.setWeekDayGrpNo(num++);
			sort(d);
        }
        //Re-index schedule type
        for (Days d : schedule.getDays()) {
            // Each event's scheduleType becomes its position after sorting, so active events take
            // the lowest numbers, in time order.
            int eventIndex = 0;
            for (Events e : d.getEvents()) {
                e.setScheduleType(eventIndex++);
            }
        }
		if (changes) {
			// The flag is cleared before the lookup, so if the thermostat has gone missing these
			// edits are dropped and not retried on a later stop.
			changes = false;
			// The thermostat is fetched again and the edited schedule is put back at the index it
			// came from; the update's response is ignored.
			Thermostats t = Data.Thermostat.get(getArguments().getString("SERIALNUMBER"));
			if (t == null) {
				return;
			}
			t.getSchedules().set(getArguments().getInt("SCHEDULE"), schedule);
			Data.Fetch.update(t, new Callback<ThermostatPostParser>() {
				@Override
				protected void onResponse(boolean success, ThermostatPostParser parser) {

				}
			});
		}
	}

	/**
	 * Active event that follows the selected or last hit-tested block. clickedEvent overwrites it
	 * as a side effect, so callers re-derive it with nextEvent(selectedEvent) after hit tests.
	 */
	Events nextEvent = null;
	/**
	 * Finds the block containing a graph point: the last active event starting strictly before x,
	 * provided y is not above its temperature. It needs actives sorted first. With active events
	 * at 0 (2000) and 480 (2200), the point (500, 1500) returns the 480 event and nulls nextEvent.
	 * At x = 480 it returns the 0 event, because a start minute belongs to the block before it.
	 */
	private Events clickedEvent(PointF point) {
		// Points outside the graph return null and leave nextEvent as it was.
		if (point.x < 0 || point.x > 1440 || point.y < 0 || point.y > thermostat.getMaxTemp()) return null;

		nextEvent = null;
		Events previousEvent = null;
		for (Events e : day.getEvents()) {
			if (!e.getActive()) {
				continue;
			}
			if (Data.Time.minutesFromClock(e.getClock()) < point.x) {
				previousEvent = e;
			} else {
				nextEvent = e;
				break;
			}
		}
		// A point above the block's top counts as a miss, so nextEvent is cleared too.
		if (previousEvent != null && previousEvent.getTempFloor() < point.y) {
			nextEvent = null;
			previousEvent = null;
		}
		return previousEvent;
	}

	/**
	 * Minutes from e's start to the next active event, or to 1440 when e is the last one. With e
	 * at 480 and the next at 1020 it gives 540.
	 */
	int eventLength(Events e) {
		Events next = nextEvent(e);
		if (next != null) {
			return Data.Time.minutesFromClock(next.getClock()) -
					Data.Time.minutesFromClock(e.getClock());
		} else {
			return 1440 - Data.Time.minutesFromClock(e.getClock());
		}
	}

	/**
	 * Scans forward from e's position for the next active entry, so it depends on the list being
	 * sorted with actives first.
	 */
	Events nextEvent(Events e) {
		if (e == null) return null;
		int i = day.getEvents().indexOf(e);
		while (true) {
			if (++i >= day.getEvents().size()) {
				return null;
			}
			if (day.getEvents().get(i).getActive()) {
				return day.getEvents().get(i);
			}
		}
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		thermostat = Data.Thermostat.get(getArguments().getString("SERIALNUMBER"));
		if (thermostat == null) {
			// Left once the transaction that shows this screen is done
			v.post(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) getActivity().onBackPressed();
				}
			});
			return;
		}
		// The schedule object is edited in place; onStop writes it back into a freshly looked-up
		// thermostat.
		schedule = thermostat.getSchedules().get(getArguments().getInt("SCHEDULE"));

		// A day whose first listed event is inactive gets it turned on at midnight. Sorting then
		// leaves at least one active event, which updatePoints and drawPaths rely on.
		for (Days d : schedule.getDays()) {
			if (!d.getEvents().get(0).getActive()) {
				d.getEvents().get(0).setActive(true);
				d.getEvents().get(0).setClock("00:00:00");
			}
			sort(d);
		}

		day = schedule.getDays().get(0);
		// Only the first day is padded to seven entries here. The added entries get a midnight
		// clock and are the entries the add button and block splitting reuse.
		while (day.getEvents().size() < 7) {
			day.getEvents().add(new Events());
			day.getEvents().get(day.getEvents().size()-1).setClock("00:00:00");
		}
		getView(v, R.id.edit_add).setOnClickListener(this);

		// Graph view. x runs over the 1440 minutes of the day and y from 0 to the thermostat's
		// maximum temperature, both in graph units that matrix maps to pixels.
		control = new View(getActivity()) {
			int maxX = 1440;
			int maxY = thermostat.getMaxTemp();

			Paint black;
			Paint red;
			Paint white;
			Paint internalNew;
			Paint internalSelected;
			Paint internalSchedule;
			Paint strokeSelected;
			Paint strokeSchedule;
			Paint strokeBlack;
			Paint circles;
			Paint whiteTextPaint;

			// matrix maps graph units to pixels and mInverse maps them back; onSizeChanged
			// rebuilds both.
			Matrix matrix = new Matrix();
			Matrix mInverse = new Matrix();
			// Handle positions in pixels for the selected block, set by drawPaths; null when
			// nothing is selected or that edge has no handle.
			PointF left;
			PointF top;
			PointF right;


			// The schedule and selection outlines are built in graph units; the _draw paths hold
			// them mapped to pixels for the current frame.
			Path p_selected_draw = new Path();
			Path p_schedule_draw = new Path();
			Path p_selected = new Path();
			Path p_schedule = new Path();

			PointF touchOffset = new PointF();

			// True once a drag has actually changed a clock or temperature; ACTION_UP treats an
			// unchanged drag as a tap.
			boolean changed = false;

			int paddingLeft = dp(60);
			int paddingRight = dp(20);
			int paddingTop = dp(35);
			int paddingBottom = dp(40);

			// Pixel to graph units, used for touches.
			public PointF getGraphPoint(float x, float y) {
				float in[] = {x, y};
				float out[] = new float[2];
				mInverse.mapPoints(out, in);
				return new PointF(out[0], out[1]);
			}

			// Graph units to pixels, used for handles, bubbles and labels.
			public PointF getRealPoint(float x, float y) {
				float in[] = {x, y};
				float out[] = new float[2];
				matrix.mapPoints(out, in);
				return new PointF(out[0], out[1]);
			}

			Path trianglePath = new Path();
			// True while a finger is down; onDraw moves the label box above a new block while it
			// is pressed.
			boolean pressDown = false;

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// touchOffset keeps the grabbed handle in its place relative to the finger. It is
				// reset on ACTION_UP.
				PointF touch = getGraphPoint(event.getX() + touchOffset.x, event.getY() + touchOffset.y);

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						pressDown = true;
						changed = false;
						float minDistance = max_distance;
						// A press inside the pending new block keeps MODE_NEW and sets
						// touchOffset.x so later moves report the block's start instead of the
						// finger. A press anywhere else drops the new block.
						if (mode == MODE_NEW) {
							if (touch.x < newStartMinutes || touch.x > newStartMinutes + defaultTime ||
									touch.y < 0 || touch.y > defaultTemp) {
								mode = MODE_NONE;
							} else {
								touchOffset.x = getRealPoint(newStartMinutes, 0).x - event.getX();
								updateAddBtn();
							}

						} else {
							// Handles are tried in the order top, left, right. The nearest one
							// within max_distance pixels wins and sets the mode.
							mode = MODE_NONE;
							if (selectedEvent != null) {
								if (top != null && distance(event.getX(), event.getY(), top.x, top.y) < minDistance) {
									minDistance = distance(event.getX(), event.getY(), top.x, top.y);
									touchOffset.x = top.x - event.getX();
									touchOffset.y = top.y - event.getY();
									mode = MODE_TOP;
								}

								if (left != null && distance(event.getX(), event.getY(), left.x, left.y) < minDistance) {
									minDistance = distance(event.getX(), event.getY(), left.x, left.y);
									touchOffset.x = left.x - event.getX();
									touchOffset.y = left.y - event.getY();
									mode = MODE_LEFT;
								}

								if (right != null && distance(event.getX(), event.getY(), right.x, right.y) < minDistance) {
									mode = MODE_RIGHT;
									touchOffset.x = right.x - event.getX();
									touchOffset.y = right.y - event.getY();
								}

							}

							// No handle was grabbed, so remember what lies under the finger.
							// Without a selection, a temperature bubble within tempRadius
							// overrides the block hit.
							if (mode == MODE_NONE) {
								clickingEvent = clickedEvent(touch);
								if (selectedEvent == null) {
									for (Events e : pointLocations.keySet()) {
										PointF p = pointLocations.get(e);
										PointF realP = getRealPoint(p.x, p.y < 0 ? -p.y : p.y);

										if (distance(realP.x, realP.y, event.getX(), event.getY()) < tempRadius) {
											clickingEvent = e;
										}
									}
								} else {
									// clickedEvent just overwrote nextEvent, so it is restored for
									// the current selection.
									nextEvent = nextEvent(selectedEvent);
								}
							}
							updateAddBtn();
						}
						break;
					case MotionEvent.ACTION_UP:
						pressDown = false;

						if (mode == MODE_NONE) {
							// A tap toggles the selection only when down and up land on the same
							// block. This clickedEvent call also sets nextEvent for the newly
							// selected block.
							if (clickingEvent == clickedEvent(touch)) {
								if (selectedEvent == clickingEvent) {
									selectedEvent = null;
								} else {
									selectedEvent = clickingEvent;
								}
							} else {
								nextEvent = nextEvent(selectedEvent);
							}

							// A bubble can sit outside its block, so a tap that starts and ends on
							// the same bubble selects that bubble's event.
							if (selectedEvent == null && clickingEvent != null) {
								for (Events e : pointLocations.keySet()) {
									PointF p = pointLocations.get(e);
									PointF realP = getRealPoint(p.x, p.y < 0 ? -p.y : p.y);

									if (distance(realP.x, realP.y, event.getX(), event.getY()) < tempRadius) {
										if (clickingEvent == e) {
											selectedEvent = e;
											nextEvent = nextEvent(selectedEvent);
										}
									}
								}
							}

							// With nothing selected, neighbouring active blocks of equal
							// temperature are merged by turning off the later one. lastTemp starts
							// at -1, so the first active event is never turned off.
							if (selectedEvent == null) {
								int lastTemp = -1;
								for (Events e : day.getEvents()) {
									if (!e.getActive()) {
										continue;
									}
									if (e.getTempFloor() == lastTemp) {
										e.setActive(false);
									} else {
										lastTemp = e.getTempFloor();
									}
								}
							}
						} else if (mode == MODE_NEW) {
							// Adding the block: active events that start inside it are pushed to
							// its end, and only the last of them is kept. The time after the block
							// therefore takes the temperature of the last event that started
							// within it.
							Events moved = null;
							for (Events e : day.getEvents()) {
								if (!e.getActive()) {
									continue;
								}
								int min = Data.Time.minutesFromClock(e.getClock());
								if (min >= newStartMinutes && min <= newStartMinutes + defaultTime) {
									if (moved != null) {
										moved.setActive(false);
									}
									e.setClock(Data.Time.apiClockFromMinutes(newStartMinutes + defaultTime));
									moved = e;
								} else if (moved != null) {
									break;
								} else if (min <= newStartMinutes &&
										min + eventLength(e) > newStartMinutes + defaultTime) {		// split this event

									// Here the block lies wholly inside one longer block, so a
									// free entry becomes a copy of that block starting at the new
									// block's end, splitting it in two. With only one free entry,
									// MODE_NEW snaps to an edge of a long block; that lands in the
									// branch above and leaves the entry for the new block.
									for (Events e2 : day.getEvents()) {
										if (!e2.getActive()) {
											e2.setActive(true);
											e2.setClock(Data.Time.apiClockFromMinutes(newStartMinutes + defaultTime));
											e2.setTempFloor(e.getTempFloor());
											break;
										}
									}

									break;
								}
							}
							// The first free entry becomes the new block at defaultTemp and is
							// selected; sort then puts it in time order.
							for (Events e : day.getEvents()) {
								if (!e.getActive()) {
									e.setActive(true);
									e.setClock(Data.Time.apiClockFromMinutes(newStartMinutes));
									e.setTempFloor(defaultTemp);
									selectedEvent = e;
									break;
								}
							}
							sort(day);
							nextEvent = nextEvent(selectedEvent);
							changes = true;
							mode = MODE_NONE;

						} else if (mode == MODE_LEFT || mode == MODE_TOP || mode == MODE_RIGHT) {
							if (changed) {
								changes = true;

								// The selected block's span after the drag. A following event at
								// minute 0 is read as the end of the day.
								int selectedStart = selectedEvent != null ? Data.Time.minutesFromClock(selectedEvent.getClock()) : -1;
								int selectedEnd = -1;
								if (selectedEvent != null) {
									if (nextEvent != null) {
										selectedEnd = Data.Time.minutesFromClock(nextEvent.getClock());
									} else {
										selectedEnd = maxX;
									}
								}
								if (selectedEnd == 0) {
									selectedEnd = maxX;
								}

								// When a right drag has carried the following event past others,
								// the following event takes the temperature of the last active one
								// it passed. This applies only once an active event beyond the
								// span is found.
								Events last = null;
								for (int x = day.getEvents().indexOf(selectedEvent) + 1; x < day.getEvents().size(); x++) {
									Events e = day.getEvents().get(x);
									if (e.getActive() && Data.Time.minutesFromClock(e.getClock()) <= selectedEnd) {
										last = e;
									} else if (!e.getActive()) {
										continue;
									} else {
										if (last != null) {
											nextEvent.setTempFloor(last.getTempFloor());
										}
										break;
									}
								}

								// Events the block now covers are turned off, then equal
								// neighbours are merged as on a tap. If the selected block itself
								// merges into the one before it, the selection moves to that
								// earlier block.
								int lastTemp = -1;
								for (Events e : day.getEvents()) {
									if (!e.getActive()) {
										continue;
									}
									int min = Data.Time.minutesFromClock(e.getClock());

									if (min >= selectedStart && min <= selectedEnd) {
										if (e != selectedEvent && e != nextEvent) {
											e.setActive(false);
										}
									}
									if (e.getActive() && e.getTempFloor() == lastTemp) {
										e.setActive(false);
										if (e == selectedEvent) {
											for (int x = day.getEvents().indexOf(selectedEvent); x >= 0; x--) {
												if (day.getEvents().get(x).getActive()) {
													selectedEvent = day.getEvents().get(x);
													break;
												}
											}
										}
									}
									if (e.getActive()) {
										lastTemp = e.getTempFloor();
									}
								}

								// A block stretched to the end of the day leaves the following
								// event nothing to cover, so that event is turned off.
								if (nextEvent != null && selectedEnd == maxX) {
									nextEvent.setActive(false);
								}
								nextEvent = nextEvent(selectedEvent);
								mode = MODE_NONE;

							} else {
								// Uses the raw touch without touchOffset, since this is a plain tap.
								PointF point = getGraphPoint(event.getX(), event.getY());
								// An unchanged drag acts as a tap: it selects another block, or
								// clears the selection when the same block is hit.
								if (clickedEvent(point) != selectedEvent) {
									selectedEvent = clickedEvent(point);
								} else {
									selectedEvent = null;
								}
								mode = MODE_NONE;
							}
						}

						drawPaths();
						// Offsets are cleared only here, so they hold through the whole drag.
						touchOffset.x = 0;
						touchOffset.y = 0;

						updateAddBtn();

						break;
					case MotionEvent.ACTION_MOVE:
						if (mode == MODE_TOP) {
							if (touch.x < 0) touch.x = 0;
							if (touch.x > maxX) touch.x = maxX;
							if (touch.y < 0) touch.y = 0;
							if (touch.y > maxY) touch.y = maxY;

							// Snaps to the nearest 15 minutes: 52 becomes 59.5, and subtracting
							// its remainder 14.5 gives 45, while 53 becomes 60. Temperature snaps
							// to steps of 50 the same way and is then kept within the thermostat's
							// limits.
							touch.x = touch.x + 7.5f;
							touch.x = touch.x - (touch.x % 15);

							touch.y = touch.y + 25f;
							touch.y = touch.y - (touch.y % 50);
							if (touch.y < thermostat.getMinTemp()) touch.y = thermostat.getMinTemp();
							if (touch.y > thermostat.getMaxTemp()) touch.y = thermostat.getMaxTemp();

							if (!changed && (int) touch.y != selectedEvent.getTempFloor()) {
								changed = true;
							}
							selectedEvent.setTempFloor((int) touch.y);

							drawPaths();
						} else if (mode == MODE_LEFT) {
							if (touch.x < 0) touch.x = 0;
							if (touch.x > maxX) touch.x = maxX;
							if (touch.y < 0) touch.y = 0;
							if (touch.y > maxY) touch.y = maxY;

							touch.x = touch.x + 7.5f;
							touch.x = touch.x - (touch.x % 15);

							touch.y = touch.y + 25f;
							touch.y = touch.y - (touch.y % 50);
							if (touch.y < thermostat.getMinTemp()) touch.y = thermostat.getMinTemp();
							if (touch.y > thermostat.getMaxTemp()) touch.y = thermostat.getMaxTemp();

							// The start can come no closer than 15 minutes to the following event.
							// It may pass earlier events, which ACTION_UP then turns off.
							int max = nextEvent == null ? maxX : Data.Time.minutesFromClock(nextEvent.getClock());
							String clock = Data.Time.apiClockFromMinutes(Math.min(max - 15, (int) touch.x));

							if (!changed && !clock.equals(selectedEvent.getClock())) {
								changed = true;
							}
							selectedEvent.setClock(clock);

							drawPaths();
						} else if (mode == MODE_RIGHT) {
							if (touch.x < 0) touch.x = 0;
							if (touch.x > maxX) touch.x = maxX;
							if (touch.y < 0) touch.y = 0;
							if (touch.y > maxY) touch.y = maxY;

							touch.x = touch.x + 7.5f;
							touch.x = touch.x - (touch.x % 15);

							touch.y = touch.y + 25f;
							touch.y = touch.y - (touch.y % 50);
							if (touch.y < thermostat.getMinTemp()) touch.y = thermostat.getMinTemp();
							if (touch.y > thermostat.getMaxTemp()) touch.y = thermostat.getMaxTemp();

							// The end stays at least 15 minutes after the block's start; dragging
							// it moves nextEvent's clock.
							String clock = Data.Time.apiClockFromMinutes(
									Math.max(Data.Time.minutesFromClock(selectedEvent.getClock()) + 15, (int) touch.x));
							if (!changed && !clock.equals(nextEvent.getClock())) {
								changed = true;
							}
							nextEvent.setClock(clock);

							drawPaths();
						} else if (mode == MODE_NEW) {
							if (touch.x < 0) touch.x = 0;
							if (touch.x > maxX) touch.x = maxX;
							if (touch.y < 0) touch.y = 0;
							if (touch.y > maxY) touch.y = maxY;

							touch.x = touch.x + 7.5f;
							touch.x = touch.x - (touch.x % 15);

							touch.y = touch.y + 25f;
							touch.y = touch.y - (touch.y % 50);
							if (touch.y < thermostat.getMinTemp()) touch.y = thermostat.getMinTemp();
							if (touch.y > thermostat.getMaxTemp()) touch.y = thermostat.getMaxTemp();

							// With one free entry, the block snaps to the start or the end of an
							// active block longer than 120 minutes, whichever edge lies nearest
							// the finger. bestDiff starts above any distance within a day; with no
							// such block, newStartMinutes falls to 0.
							if (newStartSnap) {
								int snappedStart = 0;
								int bestDiff = 10000;
								for (Events e : day.getEvents()) {
									if (e.getActive()) {
										int min = Data.Time.minutesFromClock(e.getClock());
										int length = eventLength(e);
										if (length > 120) {

											int diff = (int) touch.x - min;
											if (diff < 0) diff = -diff;
											if (diff < bestDiff) {
												bestDiff = diff;
												snappedStart = min;
											}

											diff = min + length - defaultTime - (int) touch.x;
											if (diff < 0) diff = -diff;
											if (diff < bestDiff) {
												bestDiff = diff;
												snappedStart = min + length - defaultTime;
											}
										}
									}
								}
								newStartMinutes = snappedStart;

							} else {
								// Otherwise the block follows the finger, stopping where its end
								// would reach 24:00.
								newStartMinutes = (int) touch.x;
								if (newStartMinutes > 1440-defaultTime) {
									newStartMinutes = 1440-defaultTime;
								}
							}
						}
						break;
				}

				invalidate();
				return true;
			}

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);

				// Scales graph units into the padded area and flips y so higher temperatures draw
				// higher, then shifts down: y = maxY maps to paddingTop and y = 0 maps to h -
				// paddingBottom.
				matrix.reset();
				float scaleX = (float) (w-paddingLeft-paddingRight) / maxX;
				float scaleY = (float) (h-paddingTop-paddingBottom) / maxY;
				matrix.preScale(scaleX, -scaleY);
				matrix.postTranslate(paddingLeft, maxY*scaleY+paddingTop);
				matrix.invert(mInverse);
			}

			@Override
			protected void onDraw(Canvas canvas) {
				// Paints need resources, so they are created on the first draw.
				if (internalNew == null) {
					init();
				}

				canvas.drawLine(paddingLeft, paddingTop, paddingLeft, getHeight()-paddingBottom, strokeSchedule);

				// With a block selected or being placed, the temperature labels on the axis are
				// dimmed; °C is drawn at full alpha.
				if (selectedEvent != null || mode == MODE_NEW) {
					whiteTextPaint.setAlpha(128);
				}

				canvas.drawText(getString(R.string.temperature_format, Data.Thermostat.roundTemp(thermostat.getMaxTemp())),
						paddingLeft/2, paddingTop+textSize/2, whiteTextPaint);
				canvas.drawText(getString(R.string.temperature_format, Data.Thermostat.roundTemp(thermostat.getMaxTemp()/2)),
						paddingLeft/2, (getHeight()-paddingBottom-paddingTop)/2+paddingTop+textSize/2, whiteTextPaint);
				whiteTextPaint.setAlpha(255);
				canvas.drawText("°C",
						paddingLeft/2, getHeight()-paddingBottom, whiteTextPaint);

				// Time labels along the axis show only when nothing is selected; they sit at
				// quarter widths of the plot.
				if (selectedEvent == null && mode == MODE_NONE) {
					int labelY = getHeight()-paddingBottom + textSize + spacing;
					int width = getWidth() - paddingLeft - paddingRight;
					whiteTextPaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(ampm ? "12.00 am" : "00:00", paddingLeft, labelY, whiteTextPaint);
					whiteTextPaint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(!ampm ? "24:00" : "12.00 am", getWidth()-paddingRight, labelY, whiteTextPaint);
					whiteTextPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(ampm ? "6.00 am" : "06:00", paddingLeft+(width/4), labelY, whiteTextPaint);
					canvas.drawText(ampm ? "12.00 pm" : "12:00", paddingLeft+(width/2), labelY, whiteTextPaint);
					canvas.drawText(ampm ? "6.00 pm" : "18:00", paddingLeft+(width/4*3), labelY, whiteTextPaint);
				}

				p_selected_draw.reset();
				p_schedule_draw.reset();

				// Paths are kept in graph units and mapped through matrix on every draw, so a resize
				// needs no rebuild.
				p_selected_draw.addPath(p_selected, matrix);
				p_schedule_draw.addPath(p_schedule, matrix);

				canvas.drawPath(p_schedule_draw, internalSchedule);
				canvas.drawPath(p_schedule_draw, strokeSchedule);
				canvas.drawPath(p_selected_draw, mode == MODE_NEW ? internalNew : internalSelected);
				canvas.drawPath(p_selected_draw, mode == MODE_NEW ? strokeSelected : strokeSchedule);

				// prev is the selected or new block's top-left corner in pixels and next its
				// bottom-right. A following event at 00:00, or none, means the block ends at
				// 24:00.
				if (selectedEvent != null || mode == MODE_NEW) {
					PointF prev =
							getRealPoint(mode == MODE_NEW ? newStartMinutes : Data.Time.minutesFromClock(selectedEvent.getClock()),
									mode == MODE_NEW ? defaultTemp : selectedEvent.getTempFloor());
					PointF next =
							getRealPoint(mode == MODE_NEW ? newStartMinutes + defaultTime : (nextEvent == null || nextEvent.getClock().equals("00:00:00") ? maxX : Data.Time.minutesFromClock(nextEvent.getClock())), 0);

					switch (mode) {
						case MODE_RIGHT:
							canvas.drawLine(next.x, next.y + strokeWidth / 2, next.x, prev.y - strokeWidth / 2, strokeSelected);
							break;
						case MODE_LEFT:
							canvas.drawLine(prev.x, next.y + strokeWidth / 2, prev.x, prev.y - strokeWidth / 2, strokeSelected);
							break;
						case MODE_TOP:
							canvas.drawLine(prev.x - strokeWidth / 2, prev.y, next.x + strokeWidth / 2, prev.y, strokeSelected);
							break;
						case MODE_NEW:
							// Red arrows on both sides of the new block, two thirds of the way up
							// from its base.
							float ypos = (prev.y * 2 + next.y) / 3;
							trianglePath.reset();
							trianglePath.moveTo(prev.x - circleRadius * 3, ypos);
							trianglePath.lineTo(prev.x + circleRadius, ypos + circleRadius * 2);
							trianglePath.lineTo(prev.x + circleRadius, ypos - circleRadius * 2);
							trianglePath.close();
							canvas.drawPath(trianglePath, red);

							trianglePath.reset();
							trianglePath.moveTo(next.x + circleRadius * 3, ypos);
							trianglePath.lineTo(next.x - circleRadius, ypos + circleRadius * 2);
							trianglePath.lineTo(next.x - circleRadius, ypos - circleRadius * 2);
							trianglePath.close();
							canvas.drawPath(trianglePath, red);

							break;
						case MODE_NONE:
							if (top != null) {
								canvas.drawCircle(top.x, top.y, circleRadius, circles);
							}
							if (left != null) {
								canvas.drawCircle(left.x, left.y, circleRadius, circles);
							}
							if (right != null) {
								canvas.drawCircle(right.x, right.y, circleRadius, circles);
							}
							break;
					}

					// The label box is at least bottomMinSize wide. A narrower block's box grows
					// equally on both sides, then shifts back inside the plot if it crosses either
					// edge. For a 60px block with bottomMinSize at 100px, each side grows by 20px.
					if (next.x - prev.x < bottomMinSize) {
						float diff = bottomMinSize - (next.x - prev.x);
						prev.x -= diff / 2f;
						next.x += diff / 2f;
						if (prev.x < paddingLeft) {
							next.x += paddingLeft - prev.x;
							prev.x += paddingLeft - prev.x;
						}
						if (next.x > getWidth() - paddingRight) {
							prev.x += getWidth() - paddingRight - next.x;
							next.x += getWidth() - paddingRight - next.x;
						}
					}

					// The box normally sits under the axis. While an edge is dragged, or the new
					// block is pressed, it moves above the block's top.
					next.y += spacing;
					if ((mode != MODE_NONE && mode != MODE_TOP && mode != MODE_NEW) || (mode == MODE_NEW && pressDown)) {
						next.y = prev.y - textSize * 2 - spacing;
					}
					canvas.drawRect(prev.x, next.y, next.x, next.y + textSize * 2, white);
					canvas.drawRect(prev.x, next.y, next.x, next.y + textSize * 2, strokeSelected);
					next.y += textSize + spacing/2;

					prev.x += spacing;
					next.x -= spacing;


					black.setTextAlign(Paint.Align.LEFT);
					red.setTextAlign(Paint.Align.LEFT);
					String clock = mode == MODE_NEW ?
							Data.Time.apiClockFromMinutes(newStartMinutes) :
							selectedEvent.getClock();
					// Clocks are cut to HH:MM before formatting; the label for the edge being
					// dragged is drawn red.
					clock = clock.substring(0, 5);
					canvas.drawText(ampm(clock), prev.x, next.y, mode == MODE_LEFT ? red : black);
					black.setTextAlign(Paint.Align.RIGHT);
					red.setTextAlign(Paint.Align.RIGHT);
					clock = mode == MODE_NEW ?
							Data.Time.apiClockFromMinutes(newStartMinutes + defaultTime) :
							nextEvent == null ? "24:00" : nextEvent.getClock();
					clock = clock.substring(0, 5);

					canvas.drawText(ampm(clock), next.x, next.y, mode == MODE_RIGHT ? red : black);
					black.setTextAlign(Paint.Align.CENTER);
					red.setTextAlign(Paint.Align.CENTER);
					canvas.drawText("-", prev.x + (next.x-prev.x)/2f, next.y, black);

					// Temperature box in the left margin at the block's top height; it is red
					// while the temperature is dragged.
					canvas.drawRect(spacing, prev.y - textSize, paddingLeft - spacing, prev.y + textSize, white);
					canvas.drawRect(spacing, prev.y - textSize, paddingLeft - spacing, prev.y + textSize, strokeSelected);

					int temp = mode == MODE_NEW ? defaultTemp : selectedEvent.getTempFloor();
					String tempText = String.format("%.1f°", Data.Thermostat.roundTemp(temp));
					canvas.drawText(tempText, paddingLeft/2, prev.y + textSize / 2, mode == MODE_TOP ? red : black);
				}

				// With nothing selected, each active block shows a bubble with its temperature.
				// The bubble is filled white when it sits above the block's top, whether lifted or
				// floating.
				if (selectedEvent == null && mode != MODE_NEW) {
					updatePoints();

					for (Events e : pointLocations.keySet()) {
						PointF point = pointLocations.get(e);

						PointF p = getRealPoint(point.x, point.y < 0 ? -point.y : point.y);
						boolean warmer = point.y < 0 || point.y > e.getTempFloor();
						canvas.drawCircle(p.x, p.y, tempRadius, warmer ? white : black);
						canvas.drawCircle(p.x, p.y, tempRadius, warmer ? strokeBlack : strokeSchedule);
						canvas.drawText(String.format("%.1f°", Data.Thermostat.roundTemp(e.getTempFloor())),
								p.x, p.y + textSize/3, warmer ? black : whiteTextPaint);
					}
				}
			}

			Days currentDay;
			// Creates all Paints once; onDraw calls it while internalNew is still null.
			private void init() {
				internalSchedule = new Paint();
				internalSelected = new Paint();
				internalNew = new Paint();
				strokeSchedule = new Paint(Paint.ANTI_ALIAS_FLAG);
				strokeSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
				circles = new Paint(Paint.ANTI_ALIAS_FLAG);

				internalSchedule.setColor(ResourcesCompat.getColor(getResources(), R.color.pa_warmGrey, null));
				internalSelected.setColor(ResourcesCompat.getColor(getResources(), R.color.pa_white, null));
				internalNew.setColor(ResourcesCompat.getColor(getResources(), R.color.pa_white, null));
				circles.setColor(ResourcesCompat.getColor(getResources(), R.color.pa_cherryRed, null));


				internalNew.setAlpha(128);

				internalNew.setStyle(Paint.Style.FILL);
				internalSelected.setStyle(Paint.Style.FILL);
				internalSchedule.setStyle(Paint.Style.FILL);
				circles.setStyle(Paint.Style.FILL);

				strokeSchedule.setColor(ResourcesCompat.getColor(getResources(), R.color.pa_white, null));
				strokeSelected.setColor(ResourcesCompat.getColor(getResources(), R.color.pa_cherryRed, null));
				strokeSchedule.setStyle(Paint.Style.STROKE);
				strokeSelected.setStyle(Paint.Style.STROKE);
				strokeSchedule.setStrokeWidth(strokeWidth);
				strokeSelected.setStrokeWidth(strokeWidth);

				red = new Paint(Paint.ANTI_ALIAS_FLAG);
				red.setColor(ResourcesCompat.getColor(getResources(), R.color.pa_cherryRed, null));
				red.setTextAlign(Paint.Align.CENTER);
				red.setTextSize(textSize);
				black = new Paint(Paint.ANTI_ALIAS_FLAG);
				black.setTextAlign(Paint.Align.CENTER);
				black.setTextSize(textSize);
				whiteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				whiteTextPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.pa_white, null));
				whiteTextPaint.setTextAlign(Paint.Align.CENTER);
				whiteTextPaint.setTextSize(textSize);
				white = new Paint(Paint.ANTI_ALIAS_FLAG);
				white.setColor(ResourcesCompat.getColor(getResources(), R.color.pa_white, null));
				strokeBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
				strokeBlack.setColor(ResourcesCompat.getColor(getResources(), R.color.pa_black, null));
				strokeBlack.setStrokeWidth(strokeWidth);
				strokeBlack.setStyle(Paint.Style.STROKE);

				drawPaths();
			}

			@Override
			public void invalidate() {
				// A day switch drops the selection and any pending mode, and the paths are
				// rebuilt. currentDay starts null, so the first call counts as a switch. In
				// MODE_NEW the paths are rebuilt on every call so the new block follows the
				// finger.
				if (day != currentDay || mode == MODE_NEW) {
					if (day != currentDay) {
						nextEvent = null;
						selectedEvent = null;
						currentDay = day;
						mode = MODE_NONE;
					}
					drawPaths();
					drawPaths();
				}
				super.invalidate();
			}

			// Places one bubble per active event, in graph units. It is centred on the block at
			// half its temperature, or lifted to temperature + 500 when the temperature is under
			// 800. For a block shorter than defaultTime it is flagged with y = -1 to float.
			// Expects the day to have an active event.
			private void updatePoints() {
				pointLocations.clear();

				int highestTemp = -1;

				Events event = null;

				for (Events e : day.getEvents()) {
					if (e.getActive()) {
						event = e;
						break;
					}
				}

				highestTemp = event.getTempFloor();

				for (int x = day.getEvents().indexOf(event) + 1; x < day.getEvents().size(); x++) {
					Events nextActive = day.getEvents().get(x);
					if (!nextActive.getActive()) continue;
					// The halves use integer division: a block from 480 to 1020 at 2100 gets its
					// bubble at (750, 1050).
					PointF point = new PointF(
							(Data.Time.minutesFromClock(nextActive.getClock()) + Data.Time.minutesFromClock(event.getClock())) / 2,
							event.getTempFloor() / 2);

					if (Data.Time.minutesFromClock(nextActive.getClock()) - Data.Time.minutesFromClock(event.getClock()) < defaultTime) {
						point.y = -1;
					} else if (event.getTempFloor() < 800) {
						point.y = event.getTempFloor() + 500;
					}
					if (event.getTempFloor() > highestTemp) highestTemp = event.getTempFloor();

					pointLocations.put(event, point);
					event = nextActive;
				}
				if (event.getTempFloor() > highestTemp) highestTemp = event.getTempFloor();

				PointF lastPoint = new PointF(
						(maxX + Data.Time.minutesFromClock(event.getClock())) / 2, event.getTempFloor() / 2);
				if (maxX - Data.Time.minutesFromClock(event.getClock()) < defaultTime) {
					lastPoint.y = -1;
				} else if (event.getTempFloor() < 800) {
					lastPoint.y = event.getTempFloor() + 500;
				}

				pointLocations.put(event, lastPoint);

				PointF prev = null, next = null;
				// check for collisions from left to right
				ArrayList<Events> events = new ArrayList<>(day.getEvents());
				for (Events e : events) {
					PointF p = pointLocations.get(e);
					if (p == null || p.y >= 0) continue;

					if (!e.getActive()) continue;

					// Floating bubbles share one height, 500 above the day's warmest block but not
					// above the maximum. That height is stored negated so the flag survives, and
					// each bubble stays at least 60 minutes in from either edge.
					if (p.y < 0) {
						p.y = Math.max(-highestTemp - 500, -thermostat.getMaxTemp());

						if (p.x < 60) {
							p.x = 60;
						} else if (p.x > maxX - 60) {
							p.x = maxX - 60;
						}
					}

					// Spacing is checked in pixels: each floating bubble is pushed right to sit at
					// least two radii past the one before it.
					p = getRealPoint(p.x, p.y);
					if (prev != null) {
						if (p.x <= prev.x || distance(p.x, p.y, prev.x, prev.y) < tempRadius * 2) {
							p.x = prev.x + tempRadius*2;
							pointLocations.put(e, getGraphPoint(p.x, p.y));
						}
					}

					prev = p;
				}

				// check for collisions from right to left
				Collections.reverse(events);
				// The reverse pass pushes bubbles left of their right neighbour and keeps them out
				// of the last 70dp, so bubbles crowded at the end shift back left.
				for (Events e : events) {
					PointF p = pointLocations.get(e);
					if (p == null  || p.y >= 0) continue;

					if (!e.getActive()) continue;

					p = getRealPoint(p.x, p.y);
					if (next != null && (p.x >= next.x || distance(p.x, p.y, next.x, next.y) < tempRadius * 2)) {
						p.x = next.x - tempRadius*2;
						pointLocations.put(e, getGraphPoint(p.x, p.y));
					} else if (p.x > getWidth() - dp(70)) {
						p.x = getWidth() - dp(70);
						pointLocations.put(e, getGraphPoint(p.x, p.y));
					}

					next = p;
				}
			}

			// Rebuilds, in graph units, the schedule outline (every block except the selected one)
			// and the selected outline, and places the handles in pixels. lineTo on an empty Path
			// starts from (0,0), so the outline begins at the origin with lastTemp 0. Each active
			// event adds a step: across at the previous temperature, down to 0, then up to its own
			// temperature.
			private void drawPaths() {
				p_schedule.reset();
				p_selected.reset();

				if (selectedEvent == null) {
					right = left = top = null;
				}

				int selectedStart = selectedEvent != null ? Data.Time.minutesFromClock(selectedEvent.getClock()) : -1;
				int selectedEnd = -1;
				if (selectedEvent != null) {
					if (nextEvent != null) {
						selectedEnd = Data.Time.minutesFromClock(nextEvent.getClock());
					} else {
						selectedEnd = maxX;
					}
				}

				// afterSelection: the end of the selected block was reached, the schedule path still has to be closed around it
				// inSelection: the selected block was opened and its end is not drawn yet
				boolean afterSelection = false, inSelection = false, scheduleCut = false, selectionSeen = false;
				int lastTemp = 0;
				int lastMin = 0;
				for (Events e : day.getEvents()) {
					if (e.getActive()) {
						int min = Data.Time.minutesFromClock(e.getClock());
						// A following event at minute 0 stands for the end of the day.
						if (e == nextEvent && min == 0) {
							min = selectedEnd = maxX;
						}

						// Events starting inside the selected span, such as ones a drag has
						// carried the block over, are left out of the schedule outline. The first
						// one met before the block closes cuts the outline down to zero at the
						// block's start.
						if (min >= selectedStart && min <= selectedEnd && e != selectedEvent) {
							// Reaching the following event closes the selected outline and places
							// the top handle mid-edge and the right handle three quarters up.
							if (selectedEvent != null && e == nextEvent) {
								top = getRealPoint((lastMin + min) / 2, lastTemp);
								right = getRealPoint(min, lastTemp / 4 * 3);
								p_selected.lineTo(min, lastTemp);
								p_selected.lineTo(min, 0);
								afterSelection = true;
								inSelection = false;
							} else if (!afterSelection && !scheduleCut) {
								p_schedule.lineTo(selectedStart, lastTemp);
								p_schedule.lineTo(selectedStart, 0);
								scheduleCut = true;
							}
							// Once the selected block has started, covered events still update
							// lastTemp, so the outline resumes at the last covered temperature,
							// matching what ACTION_UP gives nextEvent.
							if (selectionSeen) {
								lastTemp = e.getTempFloor();
								lastMin = min;
							}
							continue;
						}
						// The outline rejoins the graph at the selected block's end.
						if (afterSelection) {
							p_schedule.lineTo(selectedEnd, selectedEvent.getTempFloor());
							p_schedule.lineTo(selectedEnd, 0);
							p_schedule.lineTo(selectedEnd, lastTemp);
							afterSelection = false;
						}
						p_schedule.lineTo(min, lastTemp);
						p_schedule.lineTo(min, 0);
						p_schedule.lineTo(min, e.getTempFloor());

						// The first drawn event after the selected block closes that block when
						// nextEvent did not.
						if (inSelection) {
							top = getRealPoint((lastMin + min) / 2, lastTemp);
							right = getRealPoint(min, lastTemp / 4 * 3);
							p_selected.lineTo(min, lastTemp);
							p_selected.lineTo(min, 0);
							inSelection = false;
						} else if (e == selectedEvent) {
							// The left handle sits a quarter of the way up; a block starting at
							// minute 0 gets no left handle.
							left = min > 0 ? getRealPoint(min, e.getTempFloor() / 4) : null;
							p_selected.moveTo(min, 0);
							p_selected.lineTo(min, e.getTempFloor());
							selectionSeen = true;
							inSelection = true;
						}
						lastTemp = e.getTempFloor();
						lastMin = min;
					}
				}
				if (afterSelection) {
					p_schedule.lineTo(selectedEnd, selectedEvent.getTempFloor());
					p_schedule.lineTo(selectedEnd, 0);
					p_schedule.lineTo(selectedEnd, lastTemp);
				}
				// A selected block that runs to the end of the day has no right handle.
				if (inSelection) {
					top = getRealPoint((lastMin + maxX) / 2, lastTemp);
					right = null;
					p_selected.lineTo(maxX, lastTemp);
					p_selected.lineTo(maxX, 0);
				}

				// The pending new block is added as its own rectangle in the selected outline.
				if (mode == MODE_NEW) {
					p_selected.moveTo(newStartMinutes, 0);
					p_selected.lineTo(newStartMinutes, defaultTemp);
					p_selected.lineTo(newStartMinutes + defaultTime, defaultTemp);
					p_selected.lineTo(newStartMinutes + defaultTime, 0);
				}

				// Both outlines are closed along the axis at 24:00.
				p_schedule.lineTo(maxX, lastTemp);
				p_schedule.lineTo(maxX, 0);
				p_schedule.close();
				p_selected.close();
			}
		};

		control.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		((FrameLayout) getView(v, R.id.graph_container)).addView(control);

		setDay(0);

		// Buttons get short weekday names starting from Monday, so day index 0 is shown as Monday.
		// Each name is capitalised and any dots are removed.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		for (int x = 0; x < dayIds.length; x++) {
			setClickable(v, dayIds[x], true);
			String text = sdf.format(cal.getTime());
			text = Character.toUpperCase(text.charAt(0)) + text.substring(1).replaceAll("\\.", "");
			Helpers.setText(v, dayIds[x], text);

			cal.add(Calendar.DAY_OF_WEEK, 1);
		}
	}

	View control;
	/**
	 * The add button shows only when nothing is selected, no mode is active, and at least one
	 * inactive entry is left to reuse.
	 */
	private void updateAddBtn() {
		if (selectedEvent == null && mode == MODE_NONE) {
			for (Events e : day.getEvents()) {
				if (!e.getActive()) {
					getView(R.id.edit_add).setVisibility(View.VISIBLE);
					return;
				}
			}
			getView(R.id.edit_add).setVisibility(View.INVISIBLE);
		} else {
			getView(R.id.edit_add).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Turns an HH:MM clock into 12-hour text with a dot: 13:05 gives 1.05 pm and 00:30 gives 12.30
	 * am. 24:00 gives 12.00 am because hour 24 is excluded from pm. In 24-hour mode the clock is
	 * returned unchanged.
	 */
	protected String ampm(String clock) {
		if (!ampm) return clock;
		int min = Data.Time.minutesFromClock(clock);
		int hour = min / 60;
		min %= 60;
		String ap = hour >= 12 && hour != 24 ? " pm" : " am";
		String strMin = (min < 10 ? ".0": ".") + min;
		hour %= 12;
		if (hour == 0) {
			return "12" + strMin + ap;
		}
		return "" + hour + strMin + ap;
	}

	/**
	 * Switches the edited day: it restores the old button's style, highlights the new one and
	 * invalidates the graph, which clears the selection on a day change. Opening a day not yet
	 * defined marks it defined and sets changes, so it is uploaded on stop.
	 */
	private void setDay(int dayIndex) {
		if (day != null) {
			int id = dayIds[schedule.getDays().indexOf(this.day)];
			getView(id).setBackgroundResource(R.drawable.box_grey_border);
			getTextView(id).setTextColor(ContextCompat.getColor(getContext(), R.color.pa_white));
		}
		day = schedule.getDays().get(dayIndex);
		if (!day.getIsDefined()) {
			day.setIsDefined(true);
			changes = true;
		}
		getView(dayIds[dayIndex]).setBackgroundResource(R.drawable.box_grey);
		getTextView(dayIds[dayIndex]).setTextColor(ContextCompat.getColor(getContext(), R.color.pa_black));

		control.invalidate();

		updateAddBtn();
	}

	@Override
	protected String getTitle() {
		return schedule != null ? schedule.getName() : "";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch(v.getId()) {
			case R.id.day1:
				setDay(0);
				break;
			case R.id.day2:
				setDay(1);
				break;
			case R.id.day3:
				setDay(2);
				break;
			case R.id.day4:
				setDay(3);
				break;
			case R.id.day5:
				setDay(4);
				break;
			case R.id.day6:
				setDay(5);
				break;
			case R.id.day7:
				setDay(6);
				break;
			case R.id.edit_add:
				// Finds the longest active block and counts free entries; with none free, nothing
				// happens.
				Events bestEvent = null;
				int count = 0;
				int maxLength = 0;
				for (Events e : day.getEvents()) {
					if (!e.getActive()) {
						count++;
						continue;
					}
					int length = eventLength(e);
					if (length > maxLength) {
						maxLength = length;
						bestEvent = e;
					}
				}
				if (count == 0) return;
				// With one free entry, the new block snaps to block edges, starting at the longest
				// block's start. Otherwise it is centred in the longest block and rounded to 15
				// minutes. For a block from 360 to 1020: 360 + 270 = 630, plus 7.5 truncates to
				// 637, and subtracting 7 gives 630.
				newStartSnap = count == 1;
				mode = MODE_NEW;

				if (!newStartSnap) {
					newStartMinutes = Data.Time.minutesFromClock(bestEvent.getClock());
					newStartMinutes += (maxLength - defaultTime) / 2;
					newStartMinutes += 7.5;
					newStartMinutes -= newStartMinutes % 15;
				} else {
					newStartMinutes = Data.Time.minutesFromClock(bestEvent.getClock());
				}
				control.invalidate();
				break;
			case R.id.topbar_right_text:
				showAlert(R.layout.alert_copy_to, new AlertFragment.AlertDelegate() {
					@Override
					public void initAlert(AlertFragment fragment, final View v) {
						if (fragment.getContext() == null) return;

						SimpleDateFormat sdf = new SimpleDateFormat("EEE");
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
						int index = schedule.getDays().indexOf(day);
						for (int x = 0; x < dayIds.length; x++) {
							// The day being copied shows no toggle and is highlighted as the
							// source.
							if (x == index) {
								v.findViewById(dayIds[x]).findViewById(R.id.toggle).setVisibility(View.INVISIBLE);
								v.findViewById(dayIds[x]).findViewById(R.id.day).setBackgroundResource(R.drawable.box_grey);
								getTextView(v.findViewById(dayIds[x]), R.id.day).setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.pa_black));
							}

							String text = sdf.format(cal.getTime());
							text = Character.toUpperCase(text.charAt(0)) + text.substring(1).replaceAll("\\.", "");
							Helpers.setText(v.findViewById(dayIds[x]), R.id.day, text);

							cal.add(Calendar.DAY_OF_WEEK, 1);
						}
						v.findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View btn) {
								Gson gson = new Gson();
								// Each checked day is replaced by a copy of the current day made
								// by a Gson round trip, so days share no Events objects; onStop
								// later renumbers the copies.
								for (int x = 0; x < dayIds.length; x++) {
									if (((IDSwitchView)v.findViewById(dayIds[x]).findViewById(R.id.toggle)).isChecked()) {
										schedule.getDays().remove(x);
										schedule.getDays().add(x, gson.fromJson(gson.toJson(day), Days.class));
										changes = true;
									}
								}

								getActivity().onBackPressed();
							}
						});
						v.findViewById(R.id.alert_close).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getActivity().onBackPressed();
							}
						});
					}
				});
				break;
		}
	}

	@Override
	protected int getOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onNotificationUpdate() {

	}
}
