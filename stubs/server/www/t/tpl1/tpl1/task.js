// The script of the task pages of the SDK's task template (stand-in): each page shows the task of its
// place (body data-place: banner, inters or native) and starts it on a tap, through OfferBridge.offer.
window.onBridgeReady = function () {
    var call = {banner: 'getShowBannerTaskData', inters: 'getShowIntersTaskData', native: 'getShowNativeTaskData'};
    var task = JSON.parse(OfferBridge.offer[call[document.body.getAttribute('data-place')]]() || '{}');
    document.getElementById('title').textContent = task.title || '';
    document.getElementById('reward').textContent = task.rewards_count + ' ' + task.rewards_name;
    document.body.onclick = function () {
        OfferBridge.offer.startExcuteTask(JSON.stringify({enterType: task.enterType}));
    };
};
