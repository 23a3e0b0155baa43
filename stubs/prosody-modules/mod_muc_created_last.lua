-- Part of the XMPP server stand-in (stubs/prosody.cfg.lua). Smack 3.2.1, the app's XMPP library, keeps only the
-- last <status/> of a MUC presence, so MultiUserChat.create() misses "201" (room created) when prosody puts
-- "110" (self-presence) after it. This moves 201 to the end of the presence a room creator receives.
local st = require "util.stanza";

module:hook("presence/full", function(event)
	local x = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if x and x:get_child_with_attr("status", nil, "code", "201") then
		x:maptags(function(tag)
			if tag.name == "status" and tag.attr.code == "201" then return nil; end
			return tag;
		end);
		x:add_direct_child(st.stanza("status", { code = "201" }));
	end
end, 100);
