CREATE TABLE IF NOT EXISTS nvdetails (
	incidentid text,
	metadata text,
	requestjson text,
	sessiondata text,
	status integer
);
