-- Stand-in XMPP server: the configuration of Debian's prosody for the app's chat server (Config.IP).
-- stubs/servers.sh starts it; SERVERS_DIR (default target/servers) holds its data, pid file and log.
local dir = ENV_SERVERS_DIR or "target/servers"

plugin_paths = { dir .. "/../../stubs/prosody-modules" }

run_as_root = true
data_path = dir .. "/prosody"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
certificates = dir .. "/certs"

modules_enabled = { "roster", "roster_self", "saslauth", "disco", "private", "vcard", "ping", "posix", "offline", "time", "version" }
modules_disabled = { "s2s" }

-- Smack 3.2.1 logs in with PLAIN and no TLS
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
c2s_ports = { 5222 }
s2s_ports = { }
c2s_interfaces = { "127.0.0.1" }
component_ports = { }
http_ports = { }
https_ports = { }

VirtualHost "messaging-host.example"

Component "conference.messaging-host.example" "muc"
    modules_enabled = { "muc_allowinvites" }
    -- an invitation names the inviter's own JID, whom the invitee stores as the group's admin
    muc_room_default_public_jids = true
