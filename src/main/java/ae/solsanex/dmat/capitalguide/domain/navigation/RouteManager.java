/*
 * Tracks a user along a route and derives voice instructions from the user's position. The step
 * list is split into Segments. Each point passed to onNextUserPosition is projected onto every
 * segment, and the projection with the shortest perpendicular is stored in
 * currentUserProjectionOnSegment and republished on subjectNewProjection. That subject feeds the
 * voice pipeline through voiceSegmentState. Points are accepted only after
 * subscribeProjectionUpdate, and voice commands appear only while that projection pipeline is
 * subscribed, because it is their only source.
 */
package ae.solsanex.dmat.capitalguide.domain.navigation;

import ae.solsanex.dmat.capitalguide.MallAppApplication;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.domain.navigation.voice.VoiceCommand;
import ae.solsanex.dmat.capitalguide.domain.navigation.voice.VoiceNavigationBuilder;
import ae.solsanex.dmat.capitalguide.domain.navigation.voice.VoiceSegmentState;
import ae.solsanex.dmat.capitalguide.tts.IVoiceManager;
import ae.solsanex.dmat.capitalguide.util.MathUtil;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class RouteManager {


    @Inject
    IVoiceManager ttsManager;
    @Inject
    Context context;

    List<Segment> segmentList;
    List<RouteStepObject> routeStepObjectList;
    RouteStepObject startPoint;
    RouteStepObject endPoint;
    UserProjectionOnSegment currentUserProjectionOnSegment;
    Subscriber<UserProjectionOnSegment>  actionOnUserProjection;
    Subscriber<VoiceCommand> voiceCommandSubscriber;
    VoiceSegmentState voiceSegmentState;
    Observable<UserProjectionOnSegment> observableUserPosition;
    Observable<VoiceCommand> voiceCommandObservable;
    PublishSubject<MathUtil.Point> publishSubject = PublishSubject.create();
    PublishSubject<UserProjectionOnSegment> subjectNewProjection = PublishSubject.create();
    boolean isRouteToExit;
    boolean isSubscribedUserProjection;
    boolean isSubscribedVoiceNavigation;

    public RouteManager(List<RouteStepObject> routeStepObjectList,boolean isRouteToExit) {
        // Injection runs first so that ttsManager and context are set before any subscriber uses
        // them. The step list must be non-empty, since setRouteStepObjectList reads its first and
        // last items.
        MallAppApplication.getAppComponent().inject(this);
        this.isRouteToExit = isRouteToExit;
        voiceSegmentState = new VoiceSegmentState();
        setRouteStepObjectList(routeStepObjectList);


        observableUserPosition = publishSubject.doOnNext(point -> Log.e("TAG_ROUTE", "!!!!!!!!!!!!!!!!!!!! new point:" + point.x + ", " + point.y + ", " + point.z
                + " Thread" + Thread.currentThread()))
                .doOnNext(point -> currentUserProjectionOnSegment = null)
                .flatMap(point -> Observable.range(0, segmentList.size())
                        .map(i -> new UserProjectionOnSegment(segmentList.get(i),
                                i + 1 < segmentList.size() ? segmentList.get(i + 1) : null, point))
                        .filter(userProjection -> userProjection.getUserPointOnSegment() != null)
                        .toList()
                        .map(userProjectionOnSegments -> {
                            // pick the projection with the shortest perpendicular
                            UserProjectionOnSegment min = null;
                            // Example: perpendicular lengths 12, 3 and 7 select the second
                            // projection. The strict comparison keeps the earlier one on a tie,
                            // and an empty list yields null, which the next filter drops.
                            for (UserProjectionOnSegment userProjection : userProjectionOnSegments) {
                                if (min == null || userProjection.getPerpendicularLength() < min.getPerpendicularLength()) {
                                    min = userProjection;
                                }
                            }
                            return min;
                        }))
                .filter(userProjection -> userProjection != null && userProjection.getUserPointOnSegment() != null)
                .doOnNext(userProjectionOnSegment -> currentUserProjectionOnSegment = userProjectionOnSegment)
                .doOnNext(userProjectionOnSegment -> subjectNewProjection.onNext(userProjectionOnSegment))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        voiceCommandObservable = subjectNewProjection
                .asObservable()
                .doOnNext(userProjection -> {
                    // Depends on currentUserProjectionOnSegment having been set by the projection
                    // pipeline just before this emission. The segment is replaced only when it
                    // changes, so voiceSegmentState keeps its progress while the user stays on one
                    // segment.
                    if (voiceSegmentState.getCurrentSegment() == null ||
                            !voiceSegmentState.getCurrentSegment().equals(currentUserProjectionOnSegment.segment)) {
                        voiceSegmentState.setCurrentSegment(currentUserProjectionOnSegment.segment);
                    }
                })
                .map(projection -> voiceSegmentState.getVoiceSegmentCommand(projection))
                .filter(voiceCommand -> !isRouteToExit || !voiceCommand.isEndPointComantd())
                .doOnNext(voiceCommand -> voiceSegmentState.voiceSegmentProcessed(voiceCommand))
                .filter(voiceCommand -> voiceCommand.getVoiceState() != VoiceSegmentState.VoiceState.DISABLE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the straight-line distance between the two points in pixel units; (0,0) and (3,4)
     * give 5. Points that coincide are logged and give 0.
     */
    public static double getDistanceToSegment(MathUtil.Point pt, MathUtil.Point p1) {
        double deltaX = pt.x - p1.x;
        double deltaY = pt.y - p1.y;

        if (deltaX == 0 && deltaY == 0) {
            Log.e("route:", "x:" + pt.x + "x1:" + p1.x);
        }

        return Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
    }

    public void setRouteStepObjectList(List<RouteStepObject> routeStepObjectList) {
        this.routeStepObjectList = routeStepObjectList;
        segmentList = new ArrayList<>();
        startPoint = routeStepObjectList.get(0);
        endPoint = routeStepObjectList.get(routeStepObjectList.size() - 1);
        segmentList = new ArrayList<>();
        RouteStepObject last = startPoint;
        // A step equal to the last kept one is skipped, so the first step never pairs with itself.
        // Steps A, A, B, C give the segments A-B and B-C.
        for (RouteStepObject routeStepObject : routeStepObjectList) {
            if (!last.equals(routeStepObject)) {
                segmentList.add(new Segment(last, routeStepObject));
                last = routeStepObject;
            }
        }
    }

    /**
     * Sums the length of every segment in metres and truncates the total; segments of 12.7 m and
     * 8.6 m give 21.
     */
    public int getTotalRoute() {
        double totalLength = 0;
        for (Segment segment : segmentList) {
            totalLength += segment.getTotalLengthInMeters();
        }
        return (int) totalLength;
    }

    /**
     * Segments before the user's segment add nothing. The current segment, matched by reference,
     * adds its remaining pixel distance converted with its own scale: 200 px at 50 mm/px is 10 m.
     * Each later segment adds its full length. A current projection must exist.
     */
    public int getRouteLeft() {
        double totalLength = 0;
        boolean startCalculate = false;
        for (Segment segment : segmentList) {
            if (currentUserProjectionOnSegment.segment == segment) {
                totalLength += currentUserProjectionOnSegment.distanceToEnd * segment.scaleMMToPX / 1000.0;
                startCalculate = true;
            } else if (startCalculate) {
                totalLength += segment.getTotalLengthInMeters();
            }
        }
        return (int) totalLength;
    }

    /**
     * Clears the lists in place. routeStepObjectList is the same list the caller passed in, so the
     * caller sees it emptied too.
     */
    public void resetRouteData() {
        if(segmentList!=null) {
            segmentList.clear();
        }
        if(routeStepObjectList!=null) {
            routeStepObjectList.clear();
        }
        unsubscribeAll();
    }

    public void unsubscribeAll(){
        if(actionOnUserProjection!=null) {
            actionOnUserProjection.unsubscribe();
        }
        actionOnUserProjection = null;
        isSubscribedUserProjection = false;
        unsubscribeVoice();
    }

    public void unsubscribeVoice(){
        if(voiceCommandSubscriber!=null) {
            voiceCommandSubscriber.unsubscribe();
        }
        voiceCommandSubscriber = null;
        isSubscribedVoiceNavigation = false;
    }

    /**
     * Only the latest subscriber is stored, so unsubscribeAll can stop only that one.
     */
    public void subscribeProjectionUpdate(Subscriber<UserProjectionOnSegment> action1){
        actionOnUserProjection = action1;
        observableUserPosition.subscribe(actionOnUserProjection);
        isSubscribedUserProjection = true;
    }
    public void subscribeVoiceNavigation(Subscriber<VoiceCommand> action1){
        voiceCommandSubscriber = action1;
        voiceCommandObservable.subscribe(voiceCommandSubscriber);
        isSubscribedVoiceNavigation = true;
    }

    public boolean isSubscribedUserProjection() {
        return isSubscribedUserProjection;
    }

    public boolean isSubscribedVoiceNavigation() {
        return isSubscribedVoiceNavigation;
    }

    /**
     * Points that arrive while the projection pipeline is not subscribed are discarded, and
     * PublishSubject does not replay them later.
     */
    public void onNextUserPosition(MathUtil.Point userPoint){
        if(isSubscribedUserProjection) {
            publishSubject.onNext(userPoint);
        }
    }

    /**
     * Passes each command that is not disabled to the text-to-speech manager after converting it
     * with VoiceNavigationBuilder.
     */
    public void subscribeVoice() {
        subscribeVoiceNavigation(new Subscriber<VoiceCommand>() {
            @Override
            public void onCompleted() {
                Log.i("TAG", "onCompleted()");
            }
            @Override
            public void onError(Throwable e) {
                if(e!=null) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNext(VoiceCommand voiceCommand) {
                if (voiceCommand.getVoiceState() != VoiceSegmentState.VoiceState.DISABLE) {
                    ttsManager.processCommand(VoiceNavigationBuilder.convertToTTSCommand(context, voiceCommand));
                }
            }
        });
    }

    /**
     * Null before the first successful point, and after any point that projects onto no segment.
     */
    public UserProjectionOnSegment getCurrentUserProjectionOnSegment() {
        return currentUserProjectionOnSegment;
    }
}
