-- Prosody 0.12 (Debian) configuration for the app's XMPP server on loopback.
-- A template: start.sh replaces @WORKDIR@, @HOST@ and @PLUGINS@ and writes the result to <workdir>.

pidfile = "@WORKDIR@/prosody.pid"
data_path = "@WORKDIR@/data"
log = { info = "@WORKDIR@/prosody.log"; error = "@WORKDIR@/prosody.err" }
plugin_paths = { "@PLUGINS@" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = {}
s2s_ports = {}
http_ports = {}
https_ports = {}
component_ports = {}

modules_enabled = { "disco", "roster", "saslauth", "tls", "ping", "register", "posix" }
modules_disabled = { "s2s" }

c2s_require_encryption = true
allow_registration = true
authentication = "internal_hashed"
certificates = "@WORKDIR@"
ssl = { key = "@WORKDIR@/xmpp.key", certificate = "@WORKDIR@/xmpp.crt" }

VirtualHost "@HOST@"

-- Group chats: rooms <nClusterID>@muc.<host>; open for anyone to create, usable at once.
Component "muc.@HOST@" "muc"
	modules_enabled = { "muc_sender_delay" }
	muc_room_locking = false
