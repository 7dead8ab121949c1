// The server's address as Values.root's default names it: these local pages can't read Values.root.
var root = 'http://127.0.0.1:8088/';

// Asks the server for exam id with the user's token (the query's name, else the bridge's) and
// hands on the answer's data, or shows the server's message when it refuses.
function ask(path, more, done) {
  var q = new URLSearchParams(location.search);
  var token = q.get('name') || myAndroid.getName();
  fetch(root + path + '?token=' + encodeURIComponent(token) + '&id=' + encodeURIComponent(q.get('id')) + more)
    .then(function (r) { return r.json(); })
    .then(function (o) { o.bl ? done(o.data) : say(o.msg); });
}

function say(text) {
  if (document.getElementById('r')) document.getElementById('r').textContent = text;
  else myAndroid.toast(text);
}
