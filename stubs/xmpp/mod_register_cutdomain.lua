-- The app registers "<uid>@<host>" (AccountManager.createAccount) and then logs in as "<uid>".
-- Cut "@<this host>" from the requested user name before mod_register_ibr sees it.
local host = module.host;
local suffix = "@" .. host;

module:hook("stanza/iq/jabber:iq:register:query", function(event)
	local stanza = event.stanza;
	if stanza.attr.type ~= "set" then return; end
	local username = stanza.tags[1]:get_child("username");
	if not username then return; end
	local name = username:get_text() or "";
	if name:sub(-#suffix) == suffix then
		for i = #username, 1, -1 do username[i] = nil; end
		username[1] = name:sub(1, -#suffix - 1);
	end
end, 10);
