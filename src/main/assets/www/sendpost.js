javascript:(function () {
    var id = {{id}};
    var key = 'messages[thread_fbids][' + {{threadId}} + ']';
    function param(name, value) {
        return encodeURIComponent(name) + '=' + encodeURIComponent(value);
    }
    var body = [param(key + '[offset]', 0), param(key + '[timestamp]', {{timestamp}}),
        param(key + '[limit]', 20), param('__a', 1), param('fb_dtsg', {{fbDtsg}})].join('&');
    var xhr = new XMLHttpRequest();
    xhr.open('POST', '/ajax/mercury/thread_info.php', true);
    xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
    xhr.onreadystatechange = function () {
        if (xhr.readyState != 4) return;
        if (xhr.status == 200) Android.messageRespondCallback(id, xhr.responseText);
        else Android.onErrorMessageRespondCallback(id, '' + xhr.readyState, xhr.responseText);
    };
    xhr.send(body);
})()
