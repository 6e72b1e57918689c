/*
 * Simulates indoor positions on a background thread and hands them to a LocalizationService. start
 * launches a worker only if none is alive, and stop clears its running flag, interrupts it and
 * waits for it to end. Each pass reads the current building, sleeps sleepMillis, and skips the
 * pass when there is no building or dataSource has no listeners. Otherwise it moves lastCoordinate
 * a few hundred millimetres within a floor and publishes that point, four scattered neighbours and
 * a random delay.
 */
package com.norlavik.service;

import com.norlavik.model.Floor;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.Random;

public class LocationSimulator {

	private PositionUpdater worker;
	private BuildingCache currentData;	
	private Coordinate lastCoordinate;
	private int nextDelay;
	private volatile int sleepMillis = 3000;
	private final Random random = new Random();

	private final ClientSession dataSource;
	private LocalizationService listener;

	public LocationSimulator(ClientSession dataSource, LocalizationService listener) {
		this.dataSource = dataSource;
		this.listener = listener;
	}

	private int clampX(int x, Floor floor) {
		if (x < 0) {
			x = 0;
		} else if (x > floor.getMmWidth()) {
			x = floor.getMmWidth();
		}
		return x;
	}

	private int clampY(int y, Floor floor) {
		if (y < 0) {
			y = 0;
		} else if (y > floor.getMmHeight()) {
			y = floor.getMmHeight();
		}
		return y;
	}

	public void setSleepMillis(int sleepMillis) {
		this.sleepMillis = sleepMillis;
	}

	public void start() {
		// A finished Thread cannot be restarted, so a fresh PositionUpdater is built whenever the
		// old one is missing or has ended.
		if(worker == null || ! worker.isAlive()) {
			worker = new PositionUpdater();
			worker.start();
		}
	}

	public void stop() {
		PositionUpdater w = worker;
		if(w != null) {
			// The flag is cleared before the interrupt, so the interrupted sleep's continue
			// reaches the loop test and exits.
			w.running = false;
			w.interrupt();
			try {
				w.join();
			} catch (InterruptedException e) {
				// join was interrupted, so the caller's interrupt flag is restored, and worker is
				// still cleared below.
				Thread.currentThread().interrupt();
			}
			worker = null;
		}
	}

	private class PositionUpdater extends Thread {

		private volatile boolean running = true;
		
		public PositionUpdater() {
			super("EvalutationProvider");
		}

		@Override
		public void run() {
	
			long ignoreFloorTimer = 0;

			while(running) {

				currentData = listener.getCurrentBuilding();
				try {
					Thread.sleep(sleepMillis);
				} catch (InterruptedException e) {
					// The continue goes back to the running test, which is how stop() ends the
					// loop.
					continue;
				}

				if(currentData == null || currentData.getBuilding() == null || dataSource.listeners.size() == 0) {
					continue;
				}

				
				// A level of -1 means no position has been produced yet.
				int currentFloor = lastCoordinate == null ? -1 : lastCoordinate.z;

				// stay on the current floor for up to a minute, then pick a random one
				Floor floor = currentFloor < 0 ? null : currentData.getBuilding().getFloors().get(currentFloor);
				// A new random floor is chosen on the first fix, when the building has no floor with
				// the last level, or 60000 ms after the last choice; otherwise that level is kept.
				if(floor == null || ignoreFloorTimer < (System.currentTimeMillis() - 60000)) {
					// This is an index into the floors' values, e.g. 0 to 2 for three floors, not
					// a level number.
					int randomFloor = random.nextInt(currentData.getBuilding().getFloors().size());
					ignoreFloorTimer = System.currentTimeMillis();
					floor = currentData.getBuilding().getFloors().values().toArray(new Floor[0])[randomFloor];
				}

				int x;
				int y;

				if(lastCoordinate == null) {
					x = random.nextInt(floor.getMmWidth());
					y = random.nextInt(floor.getMmHeight());
				} else {
					// random.nextInt() % 1000 lies in -999..999, so x 5000 with remainder -700
					// becomes 4300 before clamping.
					x = lastCoordinate.x + (random.nextInt() % 1000);
					y = lastCoordinate.y + (random.nextInt() % 1000);

					x = clampX(x, floor);
					y = clampY(y, floor);
				}

				// The delay falls in 500..4999 ms.
				nextDelay = random.nextInt(4500) + 500;

				Coordinate cord = new Coordinate(x, y, floor.getLevel());
				ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
				coords.add(cord);
				for(int i = 0; i < 4; i ++) {
					// The neighbours are scattered up to 9999 units on each axis around the
					// central point, then clamped to the floor.
					int randomX = x + (random.nextInt() % 10000);
					int randomY = y + (random.nextInt() % 10000);

					randomX = clampX(randomX, floor);
					randomY = clampY(randomY, floor);

					coords.add(new Coordinate(randomX, randomY, floor.getLevel()));
				}
				
				// Only the central point is kept, so the next step continues from it rather than
				// from a scattered neighbour.
				lastCoordinate = cord;
				
				listener.publishCoordinates(coords);
				
				listener.publishPosition(cord, nextDelay);

			}
		}
	}

}
