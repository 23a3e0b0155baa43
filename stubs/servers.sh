#!/bin/bash
# Starts or stops the stand-in servers the app talks to (Config.IP = messaging-host.example):
#   prosody, the XMPP server (stubs/prosody.cfg.lua, port 5222), and the webservice with the SMS gateway and
#   map stand-ins (stubs/webservice/Webservice.java, port 80).
# Data, pid files and logs go to target/servers/; the codes the gateway "sends" are in target/servers/webservice.log.
#   bash stubs/servers.sh start|stop     (start skips a server that already runs)
set -e
cd "$(dirname "$0")/.."
export SERVERS_DIR="$PWD/target/servers"
cfg="$PWD/stubs/prosody.cfg.lua"
hosts="127.0.0.1 messaging-host.example maps.google.com"

running() { kill -0 "$(cat "$SERVERS_DIR/$1.pid" 2>/dev/null)" 2>/dev/null; }
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_for() { # name, command that succeeds once the server answers
  for _ in $(seq 60); do eval "$2" && return 0; sleep 0.5; done
  echo "$1 did not start, see $SERVERS_DIR/$1.log" >&2
  return 1
}

stop() {
  if running "$1"; then
    kill "$(cat "$SERVERS_DIR/$1.pid")"
    while running "$1"; do sleep 0.2; done
    echo "$1 stopped"
  fi
  rm -f "$SERVERS_DIR/$1.pid"
}

case "$1" in
start)
  grep -qxF "$hosts" /etc/hosts || echo "$hosts" >> /etc/hosts
  mkdir -p "$SERVERS_DIR/prosody" "$SERVERS_DIR/certs"
  if running prosody; then echo "prosody already running"
  elif listening 5222; then echo "port 5222 is taken (prosody without its pid file in $SERVERS_DIR?): not starting prosody"
  else
    setsid prosody --config "$cfg" >> "$SERVERS_DIR/prosody.out" 2>&1 < /dev/null &
    wait_for prosody "running prosody && listening 5222"
    echo "prosody started"
  fi
  if running webservice; then echo "webservice already running"
  elif listening 80; then echo "port 80 is taken (webservice without its pid file in $SERVERS_DIR?): not starting the webservice"
  else
    setsid java stubs/webservice/Webservice.java 80 "$SERVERS_DIR" "$cfg" >> "$SERVERS_DIR/webservice.log" 2>&1 < /dev/null &
    echo $! > "$SERVERS_DIR/webservice.pid"
    wait_for webservice "running webservice && curl -sf -o /dev/null http://messaging-host.example/hie/"
    echo "webservice started"
  fi
  ;;
stop)
  stop webservice
  stop prosody
  ;;
*)
  echo "usage: $0 start|stop" >&2
  exit 2
  ;;
esac
