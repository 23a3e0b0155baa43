-- Part of the XMPP server stand-in (stubs/prosody.cfg.lua). The app fills in XEP-0045's standard
-- muc#roomconfig_allowinvites field of a new room's form, which prosody names
-- {http://prosody.im/protocol/muc}roomconfig_allowmemberinvites: this offers the standard name too.
module:hook("muc-config-form", function(event)
	table.insert(event.form, {
		name = "muc#roomconfig_allowinvites";
		type = "boolean";
		label = "Allow users to invite other users";
		value = event.room:get_allow_member_invites();
	});
end, 90-4);

module:hook("muc-config-submitted/muc#roomconfig_allowinvites", function(event)
	if event.room:set_allow_member_invites(event.value) then
		event.status_codes["104"] = true;
	end
end);
