-- The app's chat server: a config for Debian's prosody 0.12, listening on 127.0.0.1:5222 only.
-- Start it from the project root with: prosody --config stubs/prosody/prosody.cfg.lua -F
-- Its data, pid file and log go to $PROSODY_DIR, else to target/prosody (from the current
-- directory), which must exist.
local dir = ENV_PROSODY_DIR or "target/prosody"

run_as_root = true
data_path = dir
pidfile = "prosody.pid" -- relative to data_path
log = { info = dir .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "register"; "vcard"; "ping" }
modules_disabled = { "s2s" }

authentication = "internal_hashed"
-- Clients must start TLS before they register in-band (XEP-0077) and log in with SASL PLAIN
-- (Smack 4.0 has no SCRAM). The certificate for chat.example is made by stubs/servers.sh, which
-- also puts it in the trust store the tests use.
c2s_require_encryption = true
ssl = { certificate = dir .. "/chat.example.crt"; key = dir .. "/chat.example.key" }
allow_registration = true

-- The app connects to host "chat.example", which is also its stream domain.
VirtualHost "chat.example"

-- Rooms are <room>@conference.chat.example. A new room is open to others at once (no 300 s
-- lock), and no history is replayed on join: it would carry urn:xmpp:delay, which the app does
-- not recognise, and would come back as new messages. A game room outlives its occupants: it is
-- persistent, so a nick change by the only occupant does not end it.
Component "conference.chat.example" "muc"
	muc_room_locking = false
	muc_room_default_persistent = true
	muc_room_default_history_length = 0
