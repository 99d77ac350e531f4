javascript:(function () {
    var tokens = document.getElementsByName('fb_dtsg');
    if (tokens.length > 0) Android.getFBDtsg(tokens[0].value);
    var ids = {};
    var links = document.querySelectorAll('a[href*="tid="]');
    for (var i = 0; i < links.length; i++) {
        var match = links[i].href.match(/[?&]tid=([^&#]+)/);
        if (match) {
            var tid = decodeURIComponent(match[1]);
            ids[tid.split(':').pop()] = tid;
        }
    }
    Android.extractMappingThreadIds(JSON.stringify(ids));
    if (/[?&]qa=/.test(document.URL)) Android.afterRenderSearching();
})()
